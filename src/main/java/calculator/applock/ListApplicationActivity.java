/*
 * Lists the installed apps through AppListAdapter, and each tap toggles an app's lock state in
 * AppLockDatabase. onCreate forces passcode creation through SetAppPwdActivity, writes a default
 * lock background if none exists, offers usage-access settings on API 21+, and can register a
 * face-down accelerometer action. onPause starts MyAppLockService or broadcasts a start or stop of
 * the lock, depending on whether any app is locked. onStop schedules a check one second later that
 * finishes this screen and MainActivity once the app has left the foreground, or opens
 * CalculatorActivity when the screen is off. The static instance is the context used by
 * DialogHelper and by those delayed checks.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.CalculatorActivity;
import com.calculator.gallery.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdManager;
import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.AppLockDatabase;
import unnamed.AppUtils;
import unnamed.DialogHelper;

public class ListApplicationActivity extends Activity implements AdapterView.OnItemClickListener, AppListAdapter.LoadListener {

    public static ListApplicationActivity instance;
    public static AppListAdapter appListAdapter;
    /**
     * Taken from the selectedPos pref: 0 goes home, 1 launches the saved package, 2 opens the
     * saved URL; any other value does nothing.
     */
    public int faceDownAction;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Sensor accelerometer;
    SensorManager sensorManager;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    TextView loadingText;
    AppLockDatabase appLockDatabase;
    String faceDownUrl;
    boolean backPressedOnce;
    boolean passcodePending;
    boolean faceDownTriggered;
    /**
     * Set before leaving for usage-access settings so that the onStop timer does not close this
     * screen; it is reset in onStart.
     */
    private boolean openingUsageSettings;
    private final int passcodeRequestCode = 1231;

    // Runs the configured action once when the device is turned face down
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any exception from the action, such as no activity handling the intent, is
            // swallowed.
            try {
                // With gravity along z, the reading is about -9.8 m/s² when the screen faces down,
                // so the window (-10, -9) selects that pose. For example, -9.7 passes, while 9.7,
                // face up, does not.
                float z = event.values[2];
                if ((z <= 9.0F || z >= 10.0F) && z > -10.0F && z < -9.0F && !faceDownTriggered) {
                    // Set before the action runs so that further events in the same pose do not
                    // repeat it.
                    faceDownTriggered = true;
                    if (faceDownAction == 1) {
                        AppUtils.launchPackage(getApplicationContext(), getPackageManager(),
                                prefs.getString("Package_Name", null));
                    }
                    if (faceDownAction == 2) {
                        faceDownUrl = prefs.getString("URL_Name", null);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faceDownUrl)));
                    }
                    if (faceDownAction == 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onAppsLoaded() {
        // Hides the loading label once the adapter reports that the apps are loaded.
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Silent variant used by onCreate for the default background: no toasts, and a write error is
     * only logged.
     */
    void saveLockBackground(Context context, final Bitmap bitmap) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; used so that
     * the usage-access dialog is offered only when that settings screen exists.
     */
    public boolean isIntentAvailable(Intent intent) {
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @TargetApi(21)
    public void openUsageAccessSettings() {
        openingUsageSettings = true;
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // passSet=false stops onCreate from forcing setup again, and Passcode=true records that a
        // passcode exists; commit writes synchronously.
        if (resultCode == RESULT_OK && requestCode == 9871) {
            Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_SHORT).show();
            editor.putBoolean("passSet", false);
            editor.putBoolean("Passcode", true);
            editor.commit();
            passcodePending = false;
        } else if (requestCode == 9871 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Must Create a Passcode for your app lock", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from MainActivity, back exits at once. Otherwise a second press within 2000
        // ms is needed: a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5
        // s shows the toast again.
        if (MainActivity.instance != null) {
            super.onBackPressed();
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please music1 BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000L);
        }
    }

    @Override
    @TargetApi(22)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity exists; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_applist);
        // Assigned before the usage-permission check below, which passes instance.
        instance = this;
        AdManager.loadBannerAd(this, (RelativeLayout) findViewById(R.id.adView), AdManager.fifthAdUnitId);
        AdManager.loadInterstitial(this, AdManager.tenthAdUnitId);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.all_ll).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        // The font from the tf.ttf asset goes into shared static fields used by other screens.
        AppUtils.typeface = AppUtils.appTypeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        loadingText = (TextView) findViewById(R.id.textView2);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        editor = prefs.edit();
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
        ListView listView = (ListView) findViewById(R.id.listView1);
        appListAdapter = new AppListAdapter(this);
        appListAdapter.setLoadListener(this);
        listView.setAdapter(appListAdapter);
        listView.setOnItemClickListener(this);
        appLockDatabase = new AppLockDatabase(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Runs only when files/lock_bg.jpg is missing; writes bundled bg/wallpaper1.jpg at full
        // screen size in the background.
        if (!new File(getFilesDir() + "/lock_bg.jpg").exists()) {
            saveLockBackground(this, AppUtils.loadAssetBitmap(this, "bg/wallpaper1.jpg", metrics.widthPixels, metrics.heightPixels));
        }
        // SDK above 20 means API 21+. The dialog waits 1 s and appears only if the usage-access
        // settings screen exists.
        if (Build.VERSION.SDK_INT > 20 && !DialogHelper.hasUsageStatsPermission(instance)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isIntentAvailable(new Intent("android.settings.USAGE_ACCESS_SETTINGS"))) {
                        DialogHelper.showPermissionDialog(instance);
                    }
                }
            }, 1000L);
        }
        // passSet defaults to true, so a first run opens passcode setup; the result handler sets
        // it false.
        if (prefs.getBoolean("passSet", true)) {
            passcodePending = true;
            startActivityForResult(new Intent(getApplicationContext(), SetAppPwdActivity.class), 9871);
        }
        // Only when MainActivity is open are the hint and back buttons active; otherwise both are
        // hidden.
        if (MainActivity.instance != null) {
            findViewById(R.id.rlHint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(ListApplicationActivity.this,
                                android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(ListApplicationActivity.this);
                    }
                    builder.setTitle("Hint (Shortcut)");
                    builder.setIcon(R.drawable.icon_hint);
                    builder.setMessage(getResources().getString(R.string.hint_applock));
                    builder.setNeutralButton("Ok Got it", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            findViewById(R.id.rlHint).setVisibility(View.GONE);
            findViewById(R.id.rlBack).setVisibility(View.GONE);
        }
        findViewById(R.id.rlSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the plain start throws, it retries with FLAG_ACTIVITY_NEW_TASK.
                try {
                    startActivity(new Intent(getApplicationContext(), ApplockSettingActivity.class));
                } catch (Exception e) {
                    Intent intent = new Intent(getApplicationContext(), ApplockSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
                AdManager.showInterstitial();
            }
        });
        try {
            // The listener registered here is re-registered in onResume and unregistered in
            // onStop. Any exception, such as an empty accelerometer list, is swallowed and leaves
            // the feature off.
            if (prefs.getBoolean("faceDown", false)) {
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // Passes the system package installer with state 0; its package name depends on
            // whether the SDK is 23 or higher.
            appLockDatabase.addApp("com.google.android.packageinstaller", 0);
        } else {
            appLockDatabase.addApp("com.android.packageinstaller", 0);
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = (AppItem) appListAdapter.getItem(position);
        // Only lockable items toggle, and the row icon is updated in place without refreshing the
        // adapter.
        if (item.isLockable()) {
            item.locked = !item.locked;
            ((ImageView) view.findViewById(R.id.applist_item_image))
                    .setImageResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
            // Positions 1 and 2 also mirror their state into the wifiLock and btLock prefs.
            if (position == 1 || position == 2) {
                switch (position) {
                    case 1:
                        editor.putBoolean("wifiLock", item.locked);
                        break;
                    case 2:
                        editor.putBoolean("btLock", item.locked);
                        break;
                    default:
                        break;
                }
                editor.commit();
            }
            // The lock state is stored as 1 or 0.
            appLockDatabase.setLocked(item.packageName, item.locked ? 1 : 0);
        }
    }

    @Override
    protected void onPause() {
        // A null database counts as no locked apps.
        boolean hasLockedApps = appLockDatabase != null && appLockDatabase.getLockedApps().size() > 0;
        // When isFrozen is true, the lock is neither started nor stopped here.
        if (!prefs.getBoolean("isFrozen", false)) {
            if (hasLockedApps) {
                editor.putBoolean("startApplock", true);
                editor.commit();
                // When isAccess is true, only a stop broadcast is sent; otherwise MyAppLockService
                // is started and the start action is broadcast.
                if (prefs.getBoolean("isAccess", false)) {
                    sendBroadcast(new Intent(AppUtils.stopLockAction));
                } else {
                    startService(new Intent(instance, MyAppLockService.class));
                    sendBroadcast(new Intent(AppUtils.startLockAction));
                }
            } else {
                editor.putBoolean("startApplock", false);
                editor.commit();
                sendBroadcast(new Intent(AppUtils.stopLockAction));
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        openingUsageSettings = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // Close the app lock screens once the app has left the foreground
            final Timer timer = new Timer();
            // A one-shot 1 s timer; it cancels itself first so that the Timer thread ends.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    try {
                        // Finishes this screen and MainActivity, clearing its static reference,
                        // when a call is active or another package is in the foreground, unless
                        // usage settings were just opened.
                        if ((AppUtils.isCallActive(telephonyManager) || !AppUtils.getForegroundPackage(instance)
                                .contains(getPackageName()))
                                && !openingUsageSettings) {
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                                MainActivity.instance = null;
                            }
                            finish();
                        }
                        // Checked separately: when the screen is off, CalculatorActivity is opened
                        // and both screens are closed.
                        if (!AppUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                                MainActivity.instance = null;
                            }
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000L);
        }
    }
}
