/*
 * Lets the user switch a fake cover on or off, stored as the "isFakeCover" preference, and
 * optionally reacts to the device being laid face down. Tapping the first tile turns the cover off
 * at once. Tapping the second opens CoverTrialActivity with request code 131, and only a RESULT_OK
 * reply turns the cover on and moves the tick. When the "faceDown" preference is set, an
 * accelerometer listener is registered in onCreate and onResume and removed in onStop; it fires
 * one action chosen by the stored "selectedPos". onStop also schedules a one-second check that
 * closes this and the other open settings screens when the user has left the app or the screen is
 * off.
 */
package com.calculator.gallery;

import android.app.Activity;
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
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.BaseActivity;

public class CoverActivity extends BaseActivity implements View.OnClickListener {

    String url;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    View nightModeView;
    /**
     * Read from the "selectedPos" preference: 0 opens the home screen, 1 launches the stored
     * package and 2 opens the stored URL. Any other value does nothing.
     */
    public int selectedPosition;
    FrameLayout frameIcon0;
    FrameLayout frameIcon1;
    ImageView tick0View;
    ImageView tick1View;

    /**
     * Set in onCreate so that CoverTrialActivity can finish this screen from its own timer.
     */
    public static CoverActivity instance;

    /**
     * Makes the face-down action fire once per activity instance. It is never reset, so laying the
     * device down again does nothing until the screen is recreated.
     */
    boolean actionTriggered;

    Sensor sensor;
    SensorManager sensorManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 131 is the request code used in onClick to start CoverTrialActivity. The cover is
        // enabled only after that screen returns RESULT_OK, which it does after a long enough
        // swipe.
        if(requestCode == 131 && resultCode == Activity.RESULT_OK)
        {
            Toast.makeText(getApplicationContext(), "Fake Cover has been set", Toast.LENGTH_SHORT).show();

            prefsEditor.putBoolean("isFakeCover", true);
            prefsEditor.commit();

            tick0View.setVisibility(View.GONE);
            tick1View.setVisibility(View.VISIBLE);
        }
        else if(requestCode == 131 && resultCode != Activity.RESULT_OK)
        {
            Toast.makeText(getApplicationContext(), "Please complete action to apply cover.", Toast.LENGTH_SHORT).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's up arrow acts like the back key and consumes the event.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // Disabling needs no confirmation and takes effect immediately; the ticks are swapped
            // to mark the first tile.
            case R.id.flIcon0:
                tick0View.setVisibility(View.VISIBLE);
                tick1View.setVisibility(View.GONE);
                prefsEditor.putBoolean("isFakeCover", false);
                prefsEditor.commit();
                Toast.makeText(getApplicationContext(), "Fake Cover Disabled", Toast.LENGTH_SHORT).show();
                break;
            case R.id.flIcon1:
                // Enabling is not written here; the preference changes only in onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), CoverTrialActivity.class),131);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_fake_cover);
        instance = this;
        nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightMode(nightModeView);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        frameIcon0 = (FrameLayout)findViewById(R.id.flIcon0);
        frameIcon1 = (FrameLayout)findViewById(R.id.flIcon1);
        frameIcon0.setOnClickListener(this);
        frameIcon1.setOnClickListener(this);
        tick0View = (ImageView)findViewById(R.id.ivTick0);
        tick1View = (ImageView)findViewById(R.id.ivTick1);

        // The ticks start from the layout's defaults and are switched only if the cover was
        // already on, so the screen shows the saved choice.
        if(prefs.getBoolean("isFakeCover", false))
        {
            tick0View.setVisibility(View.GONE);
            tick1View.setVisibility(View.VISIBLE);
        }

        // On a device with no accelerometer, get(0) on the empty sensor list throws, and this
        // catch leaves the listener unregistered.
        try
        {
            if(prefs.getBoolean("faceDown", false))
            {
                // The action choice is read once here, so changing "selectedPos" elsewhere takes
                // effect only when this screen is recreated.
                selectedPosition = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        catch(Exception ex){
            // ignore
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onStop()
    {
        try
        {
            // sensorManager stays null unless face-down was enabled in onCreate, so both this and
            // onResume touch the listener only in that case.
            if(sensorManager!= null)
                sensorManager.unregisterListener(faceDownListener);
        }
        catch (Exception e)
        {
            // ignored
        }

        // The check waits one second so that a newly started screen of this app can come to the
        // front before the foreground package is compared.
        if (telephonyManager != null)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The timer is used once; cancelling it here ends its background thread.
                    timer.cancel();
                    try
                    {
                        // check for running package

                        if (AppUtils.isCallActive(telephonyManager)
                                || !AppUtils.getForegroundPackage(getApplicationContext()).equals(
                                getPackageName())) {
                            // Reached when a call is active or another app is in the foreground.
                            // This screen and every other settings screen still referenced are
                            // finished, so none stays open behind the lock.
                            finish();

                            // Each static instance is null-checked because any of these screens
                            // may never have been opened.
                            if (ListApplicationActivity.instance != null) {
                                ListApplicationActivity.instance.finish();
                            }
                            if (ApplockSettingActivity.instance != null) {
                                ApplockSettingActivity.instance.finish();
                            }
                            if (SettingActivity.instance != null) {
                                SettingActivity.instance.finish();
                            }
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                            }

                        }

                        // This is evaluated independently of the first check. When the screen is
                        // off, every screen is closed and CalculatorActivity is started with
                        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                        // calculator in the task.
                        if (!AppUtils.isScreenOn(powerManager))
                        {

                            finish();


                            if (ListApplicationActivity.instance != null) {
                                ListApplicationActivity.instance.finish();
                            }
                            if (ApplockSettingActivity.instance != null) {
                                ApplockSettingActivity.instance.finish();
                            }
                            if (SettingActivity.instance != null) {
                                SettingActivity.instance.finish();
                            }
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                            }

                            Intent i = new Intent(getApplicationContext(), CalculatorActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }, 1000);
        }

        super.onStop();
    }

    @Override
    protected void onPause()
    {
        // No enter animation and the exit animation on leaving, whichever way the screen is left.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        try
        {
            // Re-registers the listener removed in onStop, using the sensor found in onCreate.
            if(sensorManager!=null)
                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception e)
        {

        }
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    private SensorEventListener faceDownListener = new SensorEventListener()
    {

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            try
            {

                // values[2] is acceleration along the z axis in m/s². Lying flat face up it reads
                // about +9.8, and face down about -9.8.
                float zValue = event.values[2];

                // z close to -g means the device lies face down
                if(!(zValue>9 && zValue<10))
                {
                    // Only a reading strictly between -10 and -9 counts as face down. For example,
                    // -9.7 triggers, while -8.5 from a tilted device does not.
                    if(zValue>-10 && zValue<-9)
                    {
                        if(!actionTriggered)
                        {
                            actionTriggered = true;

                            // The three branches are separate ifs on selectedPosition; at most one
                            // matches, and only for 0, 1 or 2.
                            if(selectedPosition ==1)
                            {
                                AppUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                            }
                            if(selectedPosition ==2)
                            {
                                // The URL is re-read on every trigger and kept in the url field. A
                                // missing value, or one no app can open, throws, and the catch
                                // below discards it.
                                url = prefs.getString("URL_Name", null);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                            if(selectedPosition ==0)
                            {
                                // Starting the HOME category in a new task brings up the launcher
                                // over this app.
                                Intent h = new Intent(Intent.ACTION_MAIN);
                                h.addCategory(Intent.CATEGORY_HOME);
                                h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(h);
                            }

                        }
                    }
                }
            }
            catch(Exception ex){
                // ignoring
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {


        }
    };


}
