/*
 * Enforces the wifi and bluetooth locks. When the "wifiLock" or "btLock" preference is on and that
 * radio is switched on, it can switch the radio back off and, one second later, open an unlock
 * screen. The flags "wifiDisabled" and "btDisabled" decide whether a switch-on is blocked, and
 * both read as true when unset. launchPatternLock is used when "isPattern" is set; otherwise
 * AppLockActivity is started with a matching extra.
 */
package com.calculator.gallery;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import calculator.applock.AppLockActivity;

import secret.applock.lockpattern.LockPatternActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
	String tag = getClass().getSimpleName();
	/**
	 * Stored on each broadcast so that the delayed runnables and launchPatternLock can start
	 * activities after onReceive returns.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		boolean wifiLock = pref.getBoolean("wifiLock", false);
		boolean btLock = pref.getBoolean("btLock", false);
		if (intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {

			if (wifiLock) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					// Records that wifi went off, so the next switch-on is blocked.
					editor.putBoolean("wifiDisabled", true);
					editor.commit();
				} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

					// Defaults to true, so with no record yet the first switch-on is blocked as
					// well.
					if (pref.getBoolean("wifiDisabled", true)) {
						// Switch wifi back off and ask for the unlock before it may be used
						wifiManager.setWifiEnabled(false);
						// The Handler is bound to the thread running onReceive, the main thread.
						// The check runs there after 1000 ms and prompts only if wifi is still
						// off.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (!wifiManager.isWifiEnabled()) {
									if (pref.getBoolean("isPattern", false)) {
										launchPatternLock(pref, "com.wifi");
									} else {
										Intent intent = new Intent(WifiBluetoothReceiver.this.context,
												AppLockActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("wifiLock", true);
										WifiBluetoothReceiver.this.context.startActivity(intent);
									}
								}
							}
						}, 1000);
					}
				}
			}
		} else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			if (btLock) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
				// Blocking acts at TURNING_ON, before bluetooth is fully on.
				case BluetoothAdapter.STATE_TURNING_ON:

					final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (pref.getBoolean("btDisabled", true)) {
						bluetoothAdapter.disable();
					}

					// Unlike the wifi path, this prompt is posted even when btDisabled is false;
					// it appears only if the adapter is off a second later.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!bluetoothAdapter.isEnabled()) {
								if (pref.getBoolean("isPattern", false)) {
									launchPatternLock(pref, "com.bt");
								} else {
									Intent intent = new Intent(WifiBluetoothReceiver.this.context,
											AppLockActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("btLock", true);
									WifiBluetoothReceiver.this.context.startActivity(intent);
								}
							}
						}
					}, 1000);

					break;
				case BluetoothAdapter.STATE_ON:
					// Reaching STATE_ON sets the flag that blocks the next switch-on.
					editor.putBoolean("btDisabled", true);
					editor.commit();
					break;
				}
			}
		}
	}

	/**
	 * Any packageName other than "com.wifi" is treated as bluetooth. The forgot-pattern link
	 * opens ResetActivity. FLAG_CANCEL_CURRENT with request code 12345 replaces any earlier
	 * pending intent with the same code.
	 */
	private void launchPatternLock(SharedPreferences pref, String packageName) {
		Intent resetIntent = new Intent(this.context, ResetActivity.class);

		resetIntent.putExtra("isFromReset", true);
		// The pending intent is handed to the pattern screen as its forgot-pattern action.
		PendingIntent pending = PendingIntent.getActivity(this.context, 12345, resetIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Intent patternIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this.context,
				LockPatternActivity.class);
		patternIntent.putExtra("packName", packageName);
		patternIntent.putExtra("isStealthMode", pref.getBoolean("stealthMode", false));
		patternIntent.putExtra("isFromLock", true);
		// Exactly one of the wifiLock and btLock extras is added, chosen by packageName.
		if (packageName.equals("com.wifi")) {
			patternIntent.putExtra("wifiLock", true);
		} else {
			patternIntent.putExtra("btLock", true);
		}
		// NEW_TASK is required because the context belongs to a receiver, not an activity.
		patternIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		patternIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		patternIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pending);

		this.context.startActivity(patternIntent);
	}
}
