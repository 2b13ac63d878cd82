/*
 * Clears the freeze flag and restarts polling-based locking when the scheduled alarm arrives.
 */
package com.calculator.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import calculator.applock.MyAppLockService;
import unnamed.AppUtils;

/**
 * Fires when an app lock freeze set in ApplockSettingActivity runs out and turns the lock back
 * on, as that screen's "Enable App Lock" choice does.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both flags are committed before the service starts, so its first poll already reads
        // "isFrozen" as false.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("startApplock", true);
        editor.putBoolean("isFrozen", false);
        editor.commit();
        // Without the accessibility service, locking relies on MyAppLockService.
        if (!AppUtils.isAccessibilityEnabled(context)) {
            context.startService(new Intent(context, MyAppLockService.class));
            // If the service is already running, this makes it reload the locked list and clear
            // lastPackage.
            context.sendBroadcast(new Intent(AppUtils.startLockAction));
        }
    }
}
