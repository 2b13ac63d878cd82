/*
 * Lists the recorded intruder entries in reverse of their stored order, shows a demo layout in
 * place of an empty list, and offers a settings menu. With the faceDown preference on, an
 * accelerometer listener waits for the device to lie face down. The first time it does, it opens
 * the home screen, a stored package or a stored URL, chosen by selectedPos. On stop, a one-second
 * timer checks whether a call is active, another app is in front or the screen is off, and
 * finishes this screen and other open screens. When the screen is off, it also starts
 * CalculatorActivity.
 */
package com.calculator.gallery;

import android.content.Context;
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.IntruderAdapter;
import unnamed.IntruderItem;
import unnamed.IntruderRecorder;

public class AppIntruderActivity extends BaseActivity {

    /**
     * Taken from the selectedPos preference: 0 goes home, 1 launches the stored Package_Name, 2
     * opens the stored URL_Name; any other value does nothing.
     */
    public int actionType;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    SharedPreferences preferences;

    private ArrayList<IntruderItem> items;
    private IntruderAdapter adapter;

    SensorManager sensorManager;
    Sensor sensor;

    PowerManager powerManager;

    String urlName;

    TelephonyManager telephonyManager;
    /**
     * Set on the first face-down reading and never reset in this class, so the action runs at most
     * once per activity instance.
     */
    boolean triggered;

    View nightModeView;

    LinearLayout demoLayout;

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                float z = sensorEvent.values[2];
                // The combined test holds only for a z reading strictly between -10 and -9: z =
                // -9.8, gravity with the screen down, passes, while z = 9.8, screen up, fails.
                if ((z <= 9 || z >= 10) && z > -10 && z < -9 && !triggered) {
                    triggered = true;
                    if (actionType == 1) {
                        AppUtils.launchPackage(getApplicationContext(),
                                getPackageManager(),
                                preferences.getString("Package_Name", null));
                    }
                    if (actionType == 2) {
                        urlName = preferences.getString("URL_Name", null);
                        // An exception from parsing or starting the view intent is caught below,
                        // and triggered stays true, so the action is not retried.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlName)));
                    }
                    if (actionType == 0) {
                        // NEW_TASK lets the home screen start as its own task from this listener.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (Exception exception) {
            }
        }
    };

    /**
     * Set in onCreate, so other code can reach the latest instance of this screen.
     */
    public static AppIntruderActivity instance;

    /**
     * Removes the entry and tells the adapter the same position, so the list animates that one row
     * away and then shows the demo layout if none remain; position must lie within 0 to size minus
     * 1.
     */
    public void removeItem(int position) {
        items.remove(position);
        adapter.notifyItemRemoved(position);

        updateEmptyView();
    }

    public void updateEmptyView() {
        if (items.size() < 1) {
            // Only on the first opening after the isNew preference was set does the adapter get
            // told the list became empty.
            if (isNew) {
                adapter.onItemsEmpty();
            }

            demoLayout.setVisibility(View.VISIBLE);
        } else {
            demoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when onCreate found the isNew preference set; the preference is reset at once, so
     * later openings see false.
     */
    boolean isNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_intruder);
        instance = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.getBoolean("isNew", false)) {
            isNew = true;

            editor.putBoolean("isNew", false);
            // commit writes the reset before the screen goes on, so a quick reopen still sees
            // false.
            editor.commit();
        }

        nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightMode(nightModeView);

        getActionBarCompat().setDisplayHomeAsUpEnabled(true);

        AdManager.loadNativeAd(this, (LinearLayout) findViewById(R.id.native_ad_container), AdManager.facebookNativeAdId2, NativeAdView.Type.HEIGHT_120);

        demoLayout = (LinearLayout) findViewById(R.id.llDemo);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        items = new IntruderRecorder(getApplicationContext()).loadIntruders();
        // Reversing shows the stored order backwards: stored a, b, c appear as c, b, a.
        Collections.reverse(items);

        // Built after the reversal so the adapter starts with the displayed order; isNew is passed
        // to it as well.
        adapter = new IntruderAdapter(getApplicationContext(), items, isNew);

        recyclerView.setAdapter(adapter);

        updateEmptyView();

        try {
            if (preferences.getBoolean("faceDown", false)) {
                actionType = preferences.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // The first accelerometer in the list is used; any failure here, such as having
                // none, is swallowed and the screen opens normally.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.intruder, menu);
        return true;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Destroys the native ad that was loaded for this screen.
        if (AdManager.nativeAd != null) {
            AdManager.nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), IntruderSettingActivity.class);
            startActivity(intent);

            result = true;
        } else {
            // The up button acts as back, and the item still goes on to the superclass handler.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        // Gives this screen its own exit animation when it is left.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Registers the listener again on each resume, because onStop unregisters it.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }

        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }

        if (telephonyManager != null) {
            // The checks wait one second after stopping, so they see what has moved to the front
            // by then.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                public void run() {
                    // Cancelling inside its only task lets the timer's thread end once this run
                    // returns.
                    timer.cancel();
                    try {
                        // A call in progress, or another package in front, finishes this screen
                        // and every other screen whose static instance is set.
                        if (AppUtils.isCallActive(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                            finish();
                            if (SettingActivity.instance != null) {
                                SettingActivity.instance.finish();
                            }
                            if (ApplockSettingActivity.instance != null) {
                                ApplockSettingActivity.instance.finish();
                            }
                            if (ListApplicationActivity.instance != null) {
                                ListApplicationActivity.instance.finish();
                            }
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                            }
                        }
                        // Checked separately, so it can also run after the branch above; with the
                        // screen off, it clears back to CalculatorActivity with CLEAR_TOP.
                        if (!AppUtils.isScreenOn(powerManager)) {
                            finish();
                            if (SettingActivity.instance != null) {
                                SettingActivity.instance.finish();
                            }
                            if (ApplockSettingActivity.instance != null) {
                                ApplockSettingActivity.instance.finish();
                            }
                            if (ListApplicationActivity.instance != null) {
                                ListApplicationActivity.instance.finish();
                            }
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                            }
                            Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }

            }, 1000);
        }

        super.onStop();
    }
}
