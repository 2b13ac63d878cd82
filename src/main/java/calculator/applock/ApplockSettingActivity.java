/*
 * Settings screen for the app lock that loads its state from default SharedPreferences in onCreate
 * and writes every change back through one shared editor with commit. Lock type changes go out
 * through startActivityForResult and come back in onActivityResult, which flips "isPattern" and
 * shows either the pattern row or the passcode row. Freezing schedules an AlarmManager broadcast
 * and toggles "startApplock" and "isFrozen", and broadcasts on AppUtils actions start or stop
 * locking. When "faceDown" is set, an accelerometer listener runs a saved action once the device
 * lies face down. onStop schedules a 500 ms check that closes this and related screens during a
 * call, after leaving the app, or when the screen is off.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.AlarmReciever;
import com.calculator.gallery.AppIntruderActivity;
import com.calculator.gallery.CalculatorActivity;
import com.calculator.gallery.CoverActivity;
import com.calculator.gallery.MainActivity;
import com.calculator.gallery.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import secret.applock.lockpattern.LockPatternActivity;

import unnamed.AppLockDatabase;
import unnamed.AppUtils;
import unnamed.DialogHelper;

/**
 * Handles clicks for every row registered with this in onCreate. The static instance is assigned
 * in onCreate and serves as the context for the password toast, DialogHelper and the
 * foreground-package check in onStop.
 */
public class ApplockSettingActivity extends Activity implements View.OnClickListener {
    public static ApplockSettingActivity instance;
    /**
     * Face-down action read from "selectedPos": 0 goes home, 1 launches the saved package, 2 opens
     * the saved URL; any other value does nothing. Loaded only when "faceDown" is on.
     */
    public int selectedPos;
    /**
     * Single editor shared by all handlers; each writer calls commit right after its puts, so
     * values land synchronously.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    Sensor sensor;
    SensorManager sensorManager;
    PowerManager powerManager;
    SwitchCompat lockNewSwitch;
    TelephonyManager telephonyManager;
    View passcodeLayout;
    TextView accessibilityStatusText;
    String url;
    /**
     * Read in onCreate and again in every onStart; it decides whether the access row opens the
     * disable dialog, whether unfreezing starts MyAppLockService, and whether onDestroy broadcasts
     * stop.
     */
    boolean accessEnabled;
    SwitchCompat soundSwitch;
    View patternLayout;
    TextView freezeTimeText;
    /**
     * Latch set on the first face-down reading and never reset in this class, so the face-down
     * action fires at most once per activity instance.
     */
    boolean sensorTriggered;
    SwitchCompat stealthSwitch;
    View nightModeView;
    TextView immediatelyText;
    /**
     * Set when the user is sent to accessibility settings; onStart clears it, and while it is true
     * the onStop timer does not finish the screens, so leaving for settings keeps them open.
     */
    boolean accessRequested;
    SwitchCompat uninstallSwitch;
    TextView lockTypeText;
    SwitchCompat vibSwitch;
    /**
     * "New" badges are shown until their row is first tapped; the "tvNewFakeCover" and
     * "tvNewIntruder" prefs default to true.
     */
    TextView newFakeCoverBadge;
    TextView newIntruderBadge;

    /**
     * Registered only when "faceDown" is on; unregistered in onStop and registered again in
     * onResume.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            try {
                // values[2] is the z axis, about +9.8 when lying face up and about -9.8 face down.
                // Both bounds are exclusive: z = -9.7 counts as face down, a tilted z = -8.5 is
                // ignored.
                float z = event.values[2];

                if ((z > 9) && (z < 10)) {
//                faceUP
                } else if ((z > -10 && z < -9)) {
                    // device turned face down
                    if (!sensorTriggered) {
                        // The flag is set before dispatching, so later face-down events in the
                        // same session do nothing.
                        sensorTriggered = true;
                        if (selectedPos == 1) {

                            // "Package_Name" may be absent and arrive as null; any exception from
                            // here or the URL branch is swallowed by the outer catch.
                            AppUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (selectedPos == 2) {

                            url = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        if (selectedPos == 0) {
                            // Home-screen intent; FLAG_ACTIVITY_NEW_TASK because it is started
                            // from a listener callback.
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Request codes must stay distinct from each other and from the literal 121 used for the
     * password change in onClick and onActivityResult.
     */
    private int changePatternRequestCode = 998;
    private final int passcodeRequestCode = 987;
    private final int patternRequestCode = 654;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFreezeDialog() {

        // Item positions line up with freezeDurations; index 0 re-enables the lock and the others
        // freeze it.
        final CharSequence[] items = {"Enable App Lock", "Disable for 1 hour", "Disable for 3 hour",
                "Disable for 6 hour",
                "Disable for 9 hour",
                "Disable for 12 hour"};
        // Durations in milliseconds: 1 h = 3,600,000, 3 h = 10,800,000, 12 h = 43,200,000. The
        // largest still fits in int, so the int products do not overflow before they are stored as
        // long.
        final long[] freezeDurations = {0, 60 * 60 * 1000, 3 * 60 * 60 * 1000, 6 * 60 * 60 * 1000, 9 * 60 * 60 * 1000, 12 * 60 * 60 * 1000};
        AlertDialog.Builder builder;
        // Material dialog theme on API 21+, default theme on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Set Time");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Rebuilds the same broadcast PendingIntent as freezeUntil (request code
                        // 1, same receiver class) so it matches the scheduled alarm; both the
                        // PendingIntent and the alarm are then cancelled.
                        Intent intent = new Intent(getApplicationContext(), AlarmReciever.class);

                        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        pi.cancel();
                        AlarmManager am = (AlarmManager)
                                getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        am.cancel(pi);
                        freezeTimeText.setText("App Lock Enabled");
                        prefsEditor.putBoolean("startApplock", true);
                        prefsEditor.putBoolean("isFrozen", false);
                        prefsEditor.commit();
                        // MyAppLockService is started only when accessibility is off; with
                        // accessibility on, only the prefs change here.
                        if (!accessEnabled) {
                            startService(new Intent(getApplicationContext(), MyAppLockService.class));
                            sendBroadcast(new Intent(AppUtils.startLockAction));
                        }
                        break;
                    default:
                        // Example: item 2 gives now + 10,800,000 ms, so the alarm fires three
                        // hours later and the label shows that clock time.
                        freezeUntil(System.currentTimeMillis() + freezeDurations[item]);
                        prefsEditor.putBoolean("startApplock", false);
                        prefsEditor.putBoolean("isFrozen", true);
                        prefsEditor.commit();
                        // Tells listeners to stop locking right away, matching "startApplock" =
                        // false.
                        sendBroadcast(new Intent(AppUtils.stopLockAction));
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showRelockDialog() {
        // Item 0 stores "immediately" = true, item 1 stores false; onCreate reads the key with
        // default true.
        final CharSequence[] items = {"Immediately", "After screen turns off"};
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }        builder.setTitle("Re-Lock App");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {

                    case 0:
                        prefsEditor.putBoolean("immediately", true);
                        immediatelyText.setText("Immediately");
                        break;
                    case 1:
                        prefsEditor.putBoolean("immediately", false);
                        immediatelyText.setText("After screen turns off");
                        break;
                }
                // Runs after either case; the list has only two items, so one of them has always
                // put a value.
                prefsEditor.commit();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirming sends the user to accessibility settings and sets accessRequested, so the onStop
     * timer leaves the screens open and onStart re-checks the service on return.
     */
    private void showAccessibilityDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        dialog.setContentView(view);
        TextView tvDialogText = (TextView) view.findViewById(R.id.tv_dialogText);
        tvDialogText.setTypeface(AppUtils.appTypeface);
        tvDialogText.setTextSize(AppUtils.scaledSize(10.0F, getApplicationContext()));
        tvDialogText.setText("Disable accessibily service for app lock?");
        view.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessRequested = true;
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                Toast.makeText(getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The result comes back to onActivityResult under passcodeRequestCode; on success the lock
     * type is stored as passcode.
     */
    public void launchPasscodeSetup() {
        Intent intent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
        startActivityForResult(intent, passcodeRequestCode);
    }

    /**
     * Schedules an RTC_WAKEUP alarm at the absolute wall-clock time given. Request code 1 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new freeze replaces the earlier alarm.
     */
    public void freezeUntil(long milliseconds) {
        Intent intent = new Intent(getApplicationContext(), AlarmReciever.class);
        AlarmManager alarmManager = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
        alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // 12-hour format without a date: 15:30 becomes "03:30 PM". The stored string is what
        // onCreate shows while "isFrozen" is true.
        SimpleDateFormat sf = new SimpleDateFormat("hh:mm aa");

        String frozenTime = sf.format(new Date(milliseconds));
        freezeTimeText.setText("Disabled until " + frozenTime);
        prefsEditor.putString("frozenTime", frozenTime);
        prefsEditor.commit();
    }

    /**
     * Reads the same "isPattern" key that onActivityResult writes after a successful setup.
     */
    public boolean isPatternEnabled() {
        return prefs.getBoolean("isPattern", false);
    }

    public void launchPatternSetup() {
        // Create mode; its result is handled under patternRequestCode.
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
        startActivityForResult(intent, patternRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A password-change failure only shows a toast. A successful 121 result matches no branch,
        // so nothing changes here.
        if (requestCode == 121 && resultCode != RESULT_OK) {
            Toast.makeText(instance, "Password did not changed ", Toast.LENGTH_LONG).show();
        } else if (requestCode == passcodeRequestCode) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                // The lock type is switched only after the setup screen reports success; a
                // cancelled setup keeps the previous type and rows.
                prefsEditor.putBoolean("isPattern", false);
                prefsEditor.commit();
                lockTypeText.setText("Passcode");
                patternLayout.setVisibility(View.GONE);
                passcodeLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == patternRequestCode) {
            if (resultCode == RESULT_OK) {
                prefsEditor.putBoolean("isPattern", true);
                prefsEditor.commit();
                lockTypeText.setText("Pattern");
                patternLayout.setVisibility(View.VISIBLE);
                passcodeLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == changePatternRequestCode && resultCode == RESULT_OK) {
            launchPatternSetup();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlAccess:
                // With the service on, the row asks for confirmation before opening settings; with
                // it off, it goes straight to settings.
                if (accessEnabled) {
                    showAccessibilityDialog();
                } else {
                    accessRequested = true;
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    Toast.makeText(getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_changePassword:
                Intent intent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
                // The "isFromReset" extra marks this as a change of an existing password; its
                // result uses code 121.
                intent.putExtra("isFromReset", true);
                startActivityForResult(intent, 121);
                break;
            case R.id.rl_changePattern:

                // Compare mode checks the current pattern first; stealth mode is forced off for
                // this check.
                Intent compareIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
                compareIntent.putExtra("isStealthMode", false);
                compareIntent.putExtra("fromReset", true);
                startActivityForResult(compareIntent, changePatternRequestCode);
                break;
            case R.id.rl_LockType:
                DialogHelper.showLockTypeDialog(instance);
                break;
            case R.id.rlLockNew:
                // Row taps only toggle the switch; the switch's listener in onCreate persists the
                // new value.
                lockNewSwitch.setChecked(!lockNewSwitch.isChecked());
                break;
            case R.id.rlUninstallProtection:
                uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
                break;
            case R.id.rl_lock_themes:
                startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
                break;
            case R.id.rl_fakecover:
                startActivity(new Intent(getApplicationContext(), CoverActivity.class));
                // Hides the badge and records that, so it stays hidden on later visits.
                if (newFakeCoverBadge.getVisibility() == View.VISIBLE) {
                    newFakeCoverBadge.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewFakeCover", false);
                    prefsEditor.commit();
                }
                break;
            case R.id.rl_intruder:
                startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
                if (newIntruderBadge.getVisibility() == View.VISIBLE) {
                    newIntruderBadge.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewIntruder", false);
                    prefsEditor.commit();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        nightModeView = findViewById(R.id.viewNightMode);

        AppUtils.applyNightMode(nightModeView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Assigned before any listener can fire, because onClick and the onStop timer rely on it.
        instance = this;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The editor is created once here and shared by every handler that persists settings.
        prefsEditor = prefs.edit();
        lockTypeText = (TextView) findViewById(R.id.textView6);
        lockTypeText.setTypeface(AppUtils.appTypeface);

        boolean isPattern = prefs.getBoolean("isPattern", false);

        lockTypeText.setText(isPattern ? "Pattern" : "Passcode");
        findViewById(R.id.rl_changePassword).setOnClickListener(this);
        View rl_LockType = findViewById(R.id.rl_LockType);
        patternLayout = findViewById(R.id.llPattern);
        passcodeLayout = findViewById(R.id.llPasscode);

        // Exactly one of the change-pattern and change-passcode rows is visible, chosen by
        // "isPattern".
        patternLayout.setVisibility(isPattern ? View.VISIBLE : View.GONE);
        passcodeLayout.setVisibility(isPattern ? View.GONE : View.VISIBLE);

        View rl_changePattern = findViewById(R.id.rl_changePattern);
        View rl_lock_themes = findViewById(R.id.rl_lock_themes);

        rl_changePattern.setOnClickListener(this);
        rl_LockType.setOnClickListener(this);
        rl_lock_themes.setOnClickListener(this);
        // Initial value for the status text; onStart reads it again each time the screen becomes
        // visible.
        accessEnabled = AppUtils.isAccessibilityEnabled(getApplicationContext());

        findViewById(R.id.rl_intruder).setOnClickListener(this);
        findViewById(R.id.rl_fakecover).setOnClickListener(this);
        findViewById(R.id.rlAccess).setOnClickListener(this);
        findViewById(R.id.rlLockNew).setOnClickListener(this);

        freezeTimeText = (TextView) findViewById(R.id.tvFreezeTime);
        immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        accessibilityStatusText = (TextView) findViewById(R.id.tvAccessibility);
        accessibilityStatusText.setText(accessEnabled ? "Enabled" : "Turn on Accessibility Service");
        newFakeCoverBadge = (TextView) findViewById(R.id.tvNewFakeCover);
        newIntruderBadge = (TextView) findViewById(R.id.tvNewIntruder);
        newFakeCoverBadge.setVisibility(prefs.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        newIntruderBadge.setVisibility(prefs.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);

        // When not frozen, the freeze label keeps the layout's own text.
        if (prefs.getBoolean("isFrozen", false)) {
            freezeTimeText.setText("Disabled until " + prefs.getString("frozenTime", ""));

        }
        immediatelyText.setText(prefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");
        immediatelyText.setTypeface(AppUtils.appTypeface);
        freezeTimeText.setTypeface(AppUtils.appTypeface);
        soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
        vibSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
        stealthSwitch = (SwitchCompat) findViewById(R.id.stealth_btn);

        // Switch states are restored before listeners are attached, so restoring does not rewrite
        // the prefs.
        stealthSwitch.setChecked(prefs.getBoolean("stealthMode", false));
        soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
        vibSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));


        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sound_flag_app", isChecked);
                prefsEditor.commit();
            }
        });
        vibSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("vib_flag_app", isChecked);
                prefsEditor.commit();
            }
        });
        stealthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefsEditor.putBoolean("stealthMode", isChecked);
                prefsEditor.commit();
            }
        });

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.rl_stealth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stealthSwitch.setChecked(!stealthSwitch.isChecked());

            }
        });
        findViewById(R.id.rlSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSwitch.setChecked(!soundSwitch.isChecked());
            }
        });
        findViewById(R.id.rlVib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibSwitch.setChecked(!vibSwitch.isChecked());
            }
        });

        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView14)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView20)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView66)).setTypeface(AppUtils.appTypeface);

        ((TextView) findViewById(R.id.textView31)).setTypeface(AppUtils.appTypeface);
        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
        // Restored before its listener is set, so setting the initial state does not touch
        // AppLockDatabase.
        uninstallSwitch.setChecked(prefs.getBoolean("uninstallProtection", false));
        lockNewSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
        lockNewSwitch.setChecked(prefs.getBoolean("instaLock", false));

        lockNewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefsEditor.putBoolean("instaLock", isChecked);
                prefsEditor.commit();
            }
        });


        // Uninstall protection locks the system package-installer package, whose name depends on
        // API level (M and later vs older), and records it in AppLockDatabase.
        uninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefsEditor.putBoolean("uninstallProtection", isChecked);
                prefsEditor.commit();
                AppLockDatabase appLockDatabase = new AppLockDatabase(getApplicationContext());
                String packageName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    packageName = "com.google.android.packageinstaller";
                } else {
                    packageName = "com.android.packageinstaller";
                }

                // The database stores the lock as 1 or 0.
                appLockDatabase.setLocked(packageName, isChecked ? 1 : 0);
                if (isChecked) {
                    // Only the in-memory list of whichever service is non-null is updated, with
                    // MyAppLockService checked first. If neither is non-null, only the
                    // AppLockDatabase record changes.
                    if (MyAppLockService.lockedPackages != null) {
                        MyAppLockService.lockedPackages.add(packageName);
                    } else if (WindowChangeDetectingService.lockedPackages != null) {
                        WindowChangeDetectingService.lockedPackages.add(packageName);
                    }
                } else {
                    if (MyAppLockService.lockedPackages != null) {
                        MyAppLockService.lockedPackages.remove(packageName);
                    } else if (WindowChangeDetectingService.lockedPackages != null) {
                        WindowChangeDetectingService.lockedPackages.remove(packageName);
                    }
                }
            }
        });

        findViewById(R.id.rlFreeze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreezeDialog();
            }
        });
        findViewById(R.id.rlRelock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelockDialog();
            }
        });
        findViewById(R.id.rlUninstallProtection).setOnClickListener(this);
        // Face-down needs an accelerometer. If none exists, get(0) throws and the catch leaves the
        // listener unregistered.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }
    }


    @Override
    protected void onDestroy() {
        // When accessibility is on, leaving this screen broadcasts stop.
        if (accessEnabled) {
            sendBroadcast(new Intent(AppUtils.stopLockAction));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Uses the exit animation for the outgoing screen whenever it pauses.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // sensorManager is non-null only when face-down was enabled in onCreate; this
            // re-registers the listener that onStop removes.
            if (sensorManager != null) {

                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Re-checked on each start because the user may have changed the service in settings. The
        // result is stored as "isAccess" for other code that reads that key.
        accessEnabled = AppUtils.isAccessibilityEnabled(getApplicationContext());

        accessibilityStatusText.setText(accessEnabled ? "Enabled" : "Turn on Accessibility Service");
        prefsEditor.putBoolean("isAccess", accessEnabled);
        prefsEditor.commit();

        // Returning from settings clears the flag; if the service is now enabled, a stop broadcast
        // is sent.
        if (accessRequested) {
            accessRequested = false;
            if (accessEnabled)
                sendBroadcast(new Intent(AppUtils.stopLockAction));
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // Stops sensor events while the screen is not visible.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {

        }
        if (telephonyManager != null) {
            // One-shot timer: run() cancels it first, so its thread ends after this single run,
            // 500 ms after onStop.
            final Timer timer = new Timer();
            // closes the protected screens once the app has left the foreground or the screen is off
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();

                    try {

                        // Closes the main, settings, app-list and this screen when a call is
                        // active or another package is in the foreground, unless the user was sent
                        // to accessibility settings. Any exception, such as a null foreground
                        // package, is printed and the screen check below still runs.
                        if (AppUtils.isCallActive(telephonyManager)
                                || !AppUtils.getForegroundPackage(ApplockSettingActivity.instance).equals(getPackageName())) {
                            if (!accessRequested) {
                                if (MainActivity.instance != null)
                                    MainActivity.instance.finish();
                                if (SettingActivity.instance != null)
                                    SettingActivity.instance.finish();
                                if (ListApplicationActivity.instance != null)
                                    ListApplicationActivity.instance.finish();
                                finish();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // With the screen off, the calculator screen opens and the protected screens
                    // close, whether or not accessRequested is set.
                    if (!AppUtils.isScreenOn(powerManager)) {
                        startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                        if (MainActivity.instance != null)
                            MainActivity.instance.finish();
                        if (SettingActivity.instance != null)
                            SettingActivity.instance.finish();
                        if (ListApplicationActivity.instance != null)
                            ListApplicationActivity.instance.finish();
                        finish();
                    }
                }
            }, 500);
        }
        super.onStop();
    }
}
