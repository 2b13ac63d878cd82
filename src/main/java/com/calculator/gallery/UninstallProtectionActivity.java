/*
 * Settings screen that switches uninstall protection on and off by activating or removing device
 * administrator rights for MyAdmin. Turning the switch on shows an explanation dialog; OK launches
 * the system add-admin screen, and onActivityResult turns the switch back off if the rights are
 * not granted. Turning it off removes the admin at once. When the "faceDown" preference is set, an
 * accelerometer listener performs a configured action once the phone is turned face down. onStop
 * schedules a one-second check that closes this and other screens if a call is active or another
 * app is in front, unless an admin request is pending. If the screen is off, the same check opens
 * CalculatorActivity first.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.welletia.MyAdmin;

import java.util.TimerTask;

import unnamed.AdManager;
import unnamed.AppUtils;

public class UninstallProtectionActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    DevicePolicyManager devicePolicyManager;
    SharedPreferences prefs;
    String urlValue;
    /**
     * actionTriggered latches the face-down action so it fires at most once per activity instance.
     * awaitingAdmin is true from launching the admin request until its result arrives, which keeps
     * onStop's timer from closing screens while the system screen is showing.
     */
    boolean actionTriggered, awaitingAdmin;
    ComponentName adminComponent;
    SensorManager sensorManager;
    PowerManager powerManager;
    Sensor sensor;

    /**
     * Decides face down from the z reading alone. Any failure inside, such as a missing stored
     * package or URL, is swallowed.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is acceleration along the device's z axis in m/s². It reads about +9.8
                // lying face up and about -9.8 lying face down.
                float z = event.values[2];
                // Device lying face down: z-axis gravity close to -9.8
                if (!(z > 9 && z < 10)) {

                    if (z > -10 && z < -9) {
                        // Never reset in this class, so later flips do nothing until the activity
                        // is created again.
                        if (!actionTriggered) {
                            actionTriggered = true;
                            // actionType comes from the "selectedPos" preference: 1 launches the
                            // package stored under "Package_Name", 2 opens the URL stored under
                            // "URL_Name", and 0 goes to the home screen. Any other value fires
                            // nothing but still sets the latch.
                            if (actionType == 1) {
                                AppUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                            }
                            if (actionType == 2) {
                                urlValue = prefs.getString("URL_Name", null);
                                // A missing "URL_Name" gives null here. Any exception from parsing
                                // or starting the activity lands in the empty catch after the
                                // latch is already set.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue)));
                            }
                            if (actionType == 0) {
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                // NEW_TASK lets the home launcher start as its own task,
                                // independent of this activity's stack.
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startMain);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    TelephonyManager telephonyManager;
    /**
     * Read from preferences only when face-down is enabled. Otherwise it stays 0, but no listener
     * is registered to use it.
     */
    public int actionType;
    SwitchCompat uninstallToggle;

    private void requestDeviceAdmin() {
        // Set before starting the request because the system screen stops this activity, and
        // onStop's timer must see the flag as true.
        awaitingAdmin = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
        // Request code 1, handled as case 1 in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, granted or not, so onStop's checks apply again from now on.
        awaitingAdmin = false;
        switch (requestCode) {
            case 1:
                // Granted: the switch is already on, so nothing changes.
                if (resultCode == RESULT_OK)
                    return;
                Toast.makeText(UninstallProtectionActivity.this, "Without permission Protection will not work", Toast.LENGTH_SHORT).show();
                // Unchecking fires onCheckedChanged again with isOn false, which runs
                // removeActiveAdmin for this component.
                uninstallToggle.setChecked(false);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isOn) {

        // Only the uninstall switch is handled; other buttons wired to this listener are ignored.
        if (button.getId() == R.id.uninstall_toggle) {
            // Turning on never requests admin directly. The explanation dialog comes first, and
            // only its OK button continues to requestDeviceAdmin.
            if (isOn) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UninstallProtectionActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle("Information");
                builder.setMessage("By Start Protection, You will be asked to activate Device Administrator Permission for this app. Calculator App uses device administrator permission for prevention of accidentaly Uninstallation and nothing else. To Uninstall this app you need to deactivate device administrator. " +
                        "You can easily deactivate by Turning off Start Protection from the app or you can go to Settings->Security->Device Administrators from your phone anytime.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestDeviceAdmin();
                    }
                });
                // Dismissing with back or an outside touch reverts the switch, so its state never
                // shows protection that was not requested.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        uninstallToggle.setChecked(false);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Turning off removes the admin at once with no confirmation, whether it was on
                // through this screen or from system settings.
                devicePolicyManager.removeActiveAdmin(adminComponent);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        // Loads a banner into the adView container using the third ad unit id held by AdManager.
        AdManager.loadBannerAd(this, (RelativeLayout) findViewById(R.id.adView), AdManager.thirdAdUnitId);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));

        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        // Tapping anywhere on the row flips the switch, which goes through onCheckedChanged
        // exactly like a direct tap on it.
        findViewById(R.id.rlstart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uninstallToggle.setChecked(!uninstallToggle.isChecked());
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(UninstallProtectionActivity.this);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        uninstallToggle = (SwitchCompat) findViewById(R.id.uninstall_toggle);

        // The initial state mirrors the real admin status. It is set before the listener is
        // attached, so it neither opens the dialog nor removes the admin.
        boolean active = (devicePolicyManager != null) && devicePolicyManager.isAdminActive(adminComponent);
        uninstallToggle.setChecked(active);
        uninstallToggle.setOnCheckedChangeListener(UninstallProtectionActivity.this);

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.appTypeface);

        // All sensor setup is wrapped. On a device with no accelerometer, get(0) throws and the
        // feature stays off. sensorManager is already assigned by then, and onResume's
        // registration is wrapped too.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                actionType = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

                sensor = sensorManager.getSensorList(
                        Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {

        try {
            // sensorManager is null when face-down is off, so nothing registers. Otherwise the
            // listener is reattached after onStop removed it.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset whenever the activity becomes visible, so a stale pending flag cannot block
        // onStop's checks later.
        awaitingAdmin = false;
    }

    @Override
    protected void onStop() {
        try {
            // Stops sensor delivery while not visible. onResume registers the listener again.
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // A fresh timer per stop. It cancels itself inside run, so its thread ends after the
            // single delayed run.
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    try {
                        // One second after stopping: if a call is active or another package is in
                        // the foreground, and no admin request is pending, it closes MainActivity,
                        // SettingActivity and this activity. If a static instance is null, the
                        // exception skips every remaining step in this run.
                        if ((AppUtils.isCallActive(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) && !awaitingAdmin) {
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            finish();
                        }
                        // Checked independently of the block above, so both can run. When the
                        // screen is off, CalculatorActivity starts first, so the app next shows
                        // the calculator, and then the screens are closed.
                        if (!AppUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
        super.onStop();
    }

}
