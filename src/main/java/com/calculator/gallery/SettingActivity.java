/*
 * Shows and saves the settings of the calculator-disguised vault in the default SharedPreferences:
 * night mode, the face-down shortcut, the "=" requirement, fingerprint unlock, the slideshow
 * interval and the recovery e-mail. Switch changes arrive in onCheckedChanged, which writes
 * preferences through one shared editor. Row taps arrive in onClick, which either flips a switch
 * (firing onCheckedChanged again) or opens a dialog or another screen. The face-down action is
 * chosen in onOptionSelected, showAppPicker and showWebsiteDialog, which store selectedPos, and
 * faceDownListener carries it out. onStop schedules a one-second check that closes this screen and
 * MainActivity when the user has left the app.
 */
package com.calculator.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.ApplockSettingActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActivityResultHandler;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AppListAdapter;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.RadioDialogFragment;

public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		RadioDialogFragment.OptionListener {
	/**
	 * Loaded from string resources in onCreate; nothing else in this class reads them.
	 */
	private static String licenseKey = null;
	private static String billingId = null;
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	/**
	 * Set in onCreate and passed to DialogHelper.showHintDialog from onClick.
	 */
	public static SettingActivity instance;
	/**
	 * selectedPos is persisted as "selectedPos" and picks the face-down action: 0 goes to the home
	 * screen, 1 launches the stored package and 2 opens the stored URL. selectedAction records the
	 * last option index passed to onOptionSelected.
	 */
	public int selectedAction, selectedPos;
	int pendingState;
	/**
	 * sensorTriggered is set on the first face-down reading, and nothing in this class clears it,
	 * so the listener acts at most once per activity instance. faceDownEnabled mirrors the
	 * "faceDown" preference and controls listener registration.
	 */
	boolean sensorTriggered, sensorAvailable, actionChosen = false,
	faceDownEnabled;
	RelativeLayout adFreeLayout;
	TextView intervalText, emailText, actionText;
	String enteredUrl, selectedPackage, websiteUrl;
	SwitchCompat nightSwitch, faceDownSwitch, fingerSwitch, equalSwitch;
	View nightModeView;
	/**
	 * Every handler shares this editor, so values put by one path are written by whichever commit
	 * runs next.
	 */
	SharedPreferences.Editor prefsEditor;
	SensorManager sensorManager;
	Sensor accelerometer;
	TelephonyManager telephonyManager;
	SharedPreferences prefs;
	PowerManager powerManager;

	/**
	 * Registered on the accelerometer while faceDownEnabled is true, and reads the saved action
	 * from preferences at trigger time, not when it was registered.
	 */
	private SensorEventListener faceDownListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[2] is acceleration along the z-axis in m/s². A phone lying flat on its screen
			// reads about -9.8, which passes; a phone tilted to -8.5 does not.
			float z = event.values[2];
			// device lies face down: gravity points along the negative z-axis
			if (z > -10 && z < -9) {
				if (sensorTriggered)
					return;
				sensorTriggered = true;
				// Reads "Package_Name" at trigger time, so a new pick in showAppPicker takes
				// effect without re-registering.
				if (selectedPos == 1)
					AppUtils.launchPackage(getApplicationContext(), getPackageManager(),
							prefs.getString("Package_Name", null));

				if (selectedPos == 2) {
					websiteUrl = prefs.getString("URL_Name", null);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(websiteUrl));
					startActivity(intent);
					actionChosen = true;
					selectedPos = 2;
				}

				// Starting the home launcher in a new task moves this app to the background.
				if (selectedPos == 0) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showIntervalDialog() {
		// The two arrays are parallel: choosing item 4 shows "20 sec" and stores 20. Because
		// onCreate rebuilds the label as the number plus " sec", "1 min" comes back as "60 sec".
		final CharSequence intervalLabels[] = { "1 sec", "2 sec",
				"4 sec", "8 sec", "20 sec", "40 sec", "1 min" };
		final int intervalSeconds[] = { 1, 2, 4, 8, 20, 40, 60 };
		AlertDialog.Builder builder;
		// The Material light alert theme is only requested on Lollipop and later, and older
		// versions use the default dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(SettingActivity.this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(SettingActivity.this);
		}

		builder.setTitle("Select Slideshow Interval");
		builder.setItems(intervalLabels,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						intervalText
								.setText(intervalLabels[item].toString());
						prefsEditor.putInt("interval", intervalSeconds[item]);
						// Saved right away, so the interval survives even if the activity is later
						// finished by the onStop check.
						prefsEditor.commit();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps only installed applications that have a launch intent, so any package chosen in
	 * showAppPicker can later be started by the face-down action.
	 */
	public List<ApplicationInfo> getLaunchableApps(Context context) {
		PackageManager manager = context.getPackageManager();
		List<ApplicationInfo> apps = manager.getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> list = new ArrayList();
		for (ApplicationInfo app : apps) {
			if (manager.getLaunchIntentForPackage(app.packageName) != null)
				list.add(app);
		}
		return list;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showWebsiteDialog() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			builder = new AlertDialog.Builder(SettingActivity.this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		else
			builder = new AlertDialog.Builder(this);
		builder.setTitle("New Website");
		// The buttons are given null listeners here and their real click handlers in onShow.
		// Handlers set this way do not dismiss the dialog automatically, so an invalid URL keeps
		// it open.
		builder.setMessage("Enter your URL here")
				.setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null);
		builder.setCancelable(false);
		// A plain EditText with black text; the email-address input variation keeps the keyboard
		// free of autocorrect while a URL is typed.
		final EditText input = new EditText(getApplicationContext());
		input.setTextColor(0xFF000000);
		input.setTypeface(AppUtils.typeface);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final AlertDialog dialog = builder.create();
		dialog.setView(input);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface di) {
				Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String s = input.getEditableText().toString();
						if (Patterns.WEB_URL.matcher(s).matches()) {
							if ((!s.startsWith("https://"))
									&& (!s.startsWith("http://"))) {
								enteredUrl = ("http://" + s);
								s = enteredUrl;
							}
							di.dismiss();
							selectedPos = 2;
							// Saving the URL together with selectedPos = 2 switches the face-down
							// action to the website at once.
							prefsEditor.putString("URL_Name", s);
							prefsEditor.putInt("selectedPos", selectedPos);
							prefsEditor.commit();
							actionText
									.setText(getResources().getString(
											R.string.action_website) + s);
						} else {
							Toast.makeText(getApplicationContext(),
									"INVALID URL", Toast.LENGTH_SHORT).show();
							// On invalid input the dialog stays open, and the user can retry or
							// press CANCEL.
							actionChosen = false;
							selectedAction = 2;
						}
						// Set on both the valid and invalid paths.
						pendingState = 2;
					}
				});
				Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						actionChosen = false;
					}
				});
			}
		});
		dialog.show();
	}

	@Override
	public void onOptionSelected(int position) {
		selectedAction = position;

		switch (position) {
		case 0:
			selectedPos = 0;
			// Option 0 needs no further input, so it is saved and shown immediately.
			prefsEditor.putString("CloseAppIns", "CLS_APP");
			prefsEditor.putInt("selectedPos", selectedPos);
			prefsEditor.commit();
			actionText.setText(getResources().getString(
					R.string.action_close_app));
			break;
		case 1:
			// The picker and the website dialog are shown without waiting for the user, so
			// actionChosen is read here before the user has made a choice.
			showAppPicker();
			if (actionChosen)
				selectedAction = selectedPos;
			else
				selectedAction = position;
			break;
		case 2:
			showWebsiteDialog();
			if (actionChosen)
				selectedAction = selectedPos;
			else
				selectedAction = position;
			break;
		}
	}

	/**
	 * Lists launchable apps in a plain Dialog. A tap stores the package and its label, sets
	 * selectedPos to 1 and closes the dialog.
	 */
	public void showAppPicker() {
		final AppListAdapter adapter = new AppListAdapter(this,
				getLaunchableApps(this), getPackageManager());
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.app_layout);
		ListView listView = (ListView) dialog.findViewById(R.id.lvApp);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ApplicationInfo app = (ApplicationInfo) ((AppListAdapter) parent
						.getAdapter()).getItem(position);
				selectedPackage = app.packageName;
				prefsEditor.putString("Package_Name", selectedPackage);
				// The label is stored under "app_name" so that onCreate and actionText can show
				// the app's name without looking the package up again.
				prefsEditor.putString("app_name", app.loadLabel(
						SettingActivity.this.getPackageManager()).toString());
				actionChosen = true;
				selectedPos = 1;
				prefsEditor.putInt("selectedPos", selectedPos);
				prefsEditor.commit();
				pendingState = 1;
				dialog.dismiss();
				actionText.setText(getResources().getString(
						R.string.action_another_app)
						+ prefs.getString("app_name", ""));
			}
		});
		dialog.show();
	}

	private ActivityResultHandler activityResultHandler;

	/**
	 * Results go to activityResultHandler first, if it is set. Request 87 is the recovery e-mail
	 * screen started from onClick, and on success the e-mail text is refreshed from "regEmail".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((this.activityResultHandler != null)
				&& (this.activityResultHandler.handleActivityResult(requestCode, resultCode, data))) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if ((requestCode == 87) && (resultCode == RESULT_OK))
			emailText.setText(prefs.getString("regEmail",
					"you did not set any e-mailId to recover password"));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.night_btn:
			AppUtils.nightMode = isChecked;
			prefsEditor.putBoolean("isNightMode", isChecked);
			// Turning night mode on makes the overlay visible and fades it in. Turning it off only
			// fades it to alpha 0, so the view stays VISIBLE but transparent.
			if (isChecked) {
				nightModeView.setVisibility(View.VISIBLE);
				nightModeView.animate().alpha(1.0f);
			} else
				nightModeView.animate().alpha(0.0f);
			break;
		case R.id.face_btn:
			if (isChecked) {
				// Without an accelerometer, accelerometer is null, so the switch is reset instead
				// of registering a listener.
				if (!sensorAvailable) {
					Toast.makeText(getApplicationContext(),
							"Accelerometer sensor is not preset to avail this function.",
							Toast.LENGTH_SHORT).show();
					// Unchecking from inside this callback does not call it again, so
					// "faceDown" is left unchanged.
					faceDownSwitch.setChecked(false);
					break;
				} else {
					// faceDownEnabled follows the switch, so onResume and onStop register and
					// unregister the listener that it set.
					faceDownEnabled = true;
					prefsEditor.putBoolean("faceDown", true);
					prefsEditor.commit();
					sensorManager.registerListener(faceDownListener,
							accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					break;
				}
			} else {
				faceDownEnabled = false;
				sensorManager.unregisterListener(faceDownListener);
				prefsEditor.putBoolean("faceDown", false);
				prefsEditor.commit();
			}
			break;
		case R.id.stealth_btn:
			// Like the night-mode and "=" cases, this only puts the value, and the commit after
			// the switch writes it.
			prefsEditor.putBoolean("stealthMode", isChecked);
			break;
		case R.id.equal_btn:
			prefsEditor.putBoolean("needEqual", isChecked);
			if (isChecked)
				Toast.makeText(
						getApplicationContext(),
						"Remember to press = button after enter correct password into calculator",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.finger_btn:
			prefsEditor.putBoolean("isFinger", isChecked);
			if (!isChecked) {
				Toast.makeText(getApplicationContext(),
						"Fingerprint Disabled", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Fingerprint enabled for calculator and App lock",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}

		// Writes the values put by the cases above that do not commit themselves.
		prefsEditor.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnApplocksettings:
			startActivity(new Intent(getApplicationContext(),
					ApplockSettingActivity.class));
			overridePendingTransition(R.anim.activitychange,
					android.R.anim.fade_out);
			AdManager.showInterstitial();
			break;
		case R.id.rlFingerMode:
			// This row only calls this method when onCreate found fingerprint hardware and an
			// enrolled fingerprint. Otherwise its click goes to disabledHintListener.
			fingerSwitch.setChecked(!fingerSwitch.isChecked());
			break;
		case R.id.rlHint:
			DialogHelper.showHintDialog(instance);
			break;

		case R.id.rl_interval:
			showIntervalDialog();
			break;

		case R.id.rlNightMode:
			nightSwitch.setChecked(!nightSwitch.isChecked());
			break;

		case R.id.rlFaceDown:
			faceDownSwitch.setChecked(!faceDownSwitch.isChecked());
			break;

		case R.id.rlEqual:
			equalSwitch.setChecked(!equalSwitch.isChecked());
			break;

		case R.id.rlBack:
			onBackPressed();
			break;

		case R.id.rlFaceDownAction:
			// The current selectedPos is passed as "position" so the radio dialog opens with the
			// saved action selected. The user's choice comes back through onOptionSelected.
			FragmentManager fm = this.getFragmentManager();
			RadioDialogFragment alertDialog = new RadioDialogFragment();
			Bundle args = new Bundle();
			args.putInt("position", selectedPos);
			alertDialog.setArguments(args);
			alertDialog.show(fm, "alert_dialog_radio");
			break;

		case R.id.rl_changePassword:
			startActivity(new Intent(getApplicationContext(),
					ChangePasscodeActivity.class));
			overridePendingTransition(R.anim.activitychange, 0);
			break;

		case R.id.rl_rateApp:
			// Nothing happens when AdManager reports no connection.
			if (!AdManager.isOnline(SettingActivity.this))
				break;
			Uri uri = Uri.parse(AdManager.siteUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		case R.id.rl_recovery:
			Intent intentEmail = new Intent(getApplicationContext(),
					SetEmailActivity.class);
			intentEmail.putExtra("fromReset", true);
			// Request code 87 is the code onActivityResult checks before refreshing the e-mail
			// text.
			startActivityForResult(intentEmail, 87);
			overridePendingTransition(R.anim.activitychange,
					android.R.anim.fade_out);
			break;

		case R.id.rl_uninstall_protection:
			// "isNew" is cleared before the uninstall-protection screen starts.
			prefsEditor.putBoolean("isNew", false);
			prefsEditor.commit();
			startActivity(new Intent(getApplicationContext(),
					UninstallProtectionActivity.class));
			break;
		}

	}

	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		instance = this;

		licenseKey = getResources().getString(R.string.lic_key);
		billingId = getResources().getString(R.string.billing_id);

		AdManager.loadInterstitial(this, AdManager.eighthAdUnitId);

		findViewById(R.id.toolbar1).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		nightModeView = findViewById(R.id.viewNightMode);

		adFreeLayout = (RelativeLayout) findViewById(R.id.rlAdFree);
		adFreeLayout.setOnClickListener(this);
		// The ad-free row is hidden when "hideAd" is true, which is also the default when the key
		// is missing, or when ads are turned off in AdConfig.
		if (prefs.getBoolean("hideAd", true) || !AdConfig.adsEnabled)
			adFreeLayout.setVisibility(View.GONE);

		findViewById(R.id.rl_changePassword).setOnClickListener(this);
		findViewById(R.id.rlFaceDown).setOnClickListener(this);
		findViewById(R.id.rlFaceDownAction).setOnClickListener(this);
		findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);
		findViewById(R.id.rl_recovery).setOnClickListener(this);
		findViewById(R.id.rlNightMode).setOnClickListener(this);
		findViewById(R.id.rl_interval).setOnClickListener(this);
		findViewById(R.id.rlEqual).setOnClickListener(this);
		findViewById(R.id.rl_rateApp).setOnClickListener(this);
		findViewById(R.id.btnApplocksettings).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlHint).setOnClickListener(this);

		nightSwitch = ((SwitchCompat) findViewById(R.id.night_btn));
		// applyNightMode runs first because nightSwitch is set from the AppUtils.nightMode value
		// it leaves behind.
		AppUtils.applyNightMode(SettingActivity.this);
		nightSwitch.setChecked(AppUtils.nightMode);
		// The overlay starts hidden even when night mode is on. resetNightView gets it after that.
		nightModeView.setVisibility(View.GONE);
		AppUtils.resetNightView(nightModeView);

		fingerSwitch = ((SwitchCompat) findViewById(R.id.finger_btn));

		nightSwitch.setOnCheckedChangeListener(this);

		faceDownSwitch = ((SwitchCompat) findViewById(R.id.face_btn));
		faceDownEnabled = prefs.getBoolean("faceDown", false);
		faceDownSwitch.setChecked(faceDownEnabled);
		faceDownSwitch.setOnCheckedChangeListener(this);

		equalSwitch = ((SwitchCompat) findViewById(R.id.equal_btn));
		equalSwitch.setChecked(prefs.getBoolean("needEqual", false));
		equalSwitch.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.tvQue)).setText(prefs.getString(
				"seq_question", "Doesn't save any question yet."));

		((TextView) findViewById(R.id.tvAns)).setText(prefs.getString(
				"seq_answer", "default"));

		View mFingerView = findViewById(R.id.rlFingerMode);
		// The fingerprint APIs exist only on Android M and later. There are three results: no
		// hardware, hardware without a secure lock screen or an enrolled finger, or ready. Only
		// the ready case loads "isFinger" and attaches the listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if (!fingerprintManager.isHardwareDetected()) {
				fingerSwitch.setClickable(false);
				fingerSwitch.setEnabled(false);
				// The tag holds the message that disabledHintListener shows when the disabled row
				// is tapped.
				mFingerView
						.setTag("Suitable FingerPrint hardware not detected in your phone");
				mFingerView.setOnClickListener(disabledHintListener);
			} else if (!keyguardManager.isKeyguardSecure()
					|| !fingerprintManager.hasEnrolledFingerprints()) {
				mFingerView.setTag("Please set atLeast one fingerprint on your phone");
				mFingerView.setOnClickListener(disabledHintListener);
				fingerSwitch.setClickable(false);
				fingerSwitch.setEnabled(false);
			} else {
				mFingerView.setOnClickListener(this);
				fingerSwitch.setChecked(prefs.getBoolean("isFinger", false));
				fingerSwitch.setOnCheckedChangeListener(this);
			}
		} else {
			fingerSwitch.setClickable(false);
			fingerSwitch.setEnabled(false);
			mFingerView
					.setTag("Suitable FingerPrint hardware not detected in your phone");
			mFingerView.setOnClickListener(disabledHintListener);
		}

		emailText = (TextView) findViewById(R.id.textView5);
		emailText.setText(prefs.getString("regEmail",
				"you did not set any e-mailId to recover password"));
		emailText.setTypeface(AppUtils.typeface);
		intervalText = ((TextView) findViewById(R.id.tvIntervalTime));
		actionText = ((TextView) findViewById(R.id.tvFDAction));
		intervalText.setTypeface(AppUtils.typeface);
		actionText.setTypeface(AppUtils.typeface);
		// If "interval" has never been saved, the default of 2 shows "2 sec".
		intervalText.setText(prefs.getInt("interval", 2) + " sec");
		selectedPos = prefs.getInt("selectedPos", 0);
		// Any selectedPos other than 0 or 1 is shown as the website action.
		actionText.setText(selectedPos == 0 ? getResources().getString(
				R.string.action_close_app) : selectedPos == 1 ? getResources()
				.getString(R.string.action_another_app)
				+ prefs.getString("app_name", "") : getResources().getString(
				R.string.action_website)
				+ prefs.getString("URL_Name", ""));

		// Exceptions are swallowed, which leaves sensorAvailable false and accelerometer null.
		// onCheckedChanged then refuses to turn the feature on.
		try {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				sensorAvailable = true;
				accelerometer = sensors.get(0);
			} else
				sensorAvailable = false;
		} catch (Exception e) {
		}

		// Starts listening straight away when the feature was saved as on.
		if (faceDownEnabled)
			sensorManager.registerListener(faceDownListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Shared by the disabled fingerprint row. It shows the reason that onCreate stored in the
	 * row's tag.
	 */
	View.OnClickListener disabledHintListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Toast.makeText(SettingActivity.this.getApplicationContext(),
					(String) view.getTag(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onPause() {
		// Sets the exit animation for this screen every time it pauses.
		SettingActivity.this.overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again after onStop removed the listener, so face-down detection only runs
		// while the screen is in the foreground.
		if (faceDownEnabled)
			sensorManager.registerListener(this.faceDownListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters while the feature is on, matching the registration in onCreate, onResume and
		// the switch.
		if (faceDownEnabled)
			sensorManager.unregisterListener(faceDownListener);
		// Checks one second after the screen stops, so that moving to another of this app's
		// screens does not close anything.
		if (telephonyManager != null) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling inside the task makes the timer one-shot and ends its background
					// thread. The checks below run on that thread, not on the UI thread.
					timer.cancel();
					try {
						// A call in progress, or another package in the foreground, counts as
						// leaving the app, and both this screen and MainActivity are finished.
						if ((AppUtils
								.isCallActive(SettingActivity.this.telephonyManager))
								|| (!AppUtils.getForegroundPackage(
										SettingActivity.this
												.getApplicationContext())
										.equals(SettingActivity.this
												.getPackageName()))) {
							MainActivity.instance.finish();
							SettingActivity.this.finish();
						}
						// If the screen is off, CalculatorActivity is started before closing, so
						// the calculator is the next thing shown.
						if (!AppUtils
								.isScreenOn(SettingActivity.this.powerManager)) {
							SettingActivity.this
									.startActivity(new Intent(
											SettingActivity.this
													.getApplicationContext(),
											CalculatorActivity.class));
							MainActivity.instance.finish();
							SettingActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000L);
		}
	}
}
