/*
 * Shows a trial of the fake cover and returns RESULT_OK to CoverActivity only when the user swipes
 * left to right across a button by at least 45% of its width. A second button plays a sliding hint
 * animation on an image. The face-down accelerometer action and the one-second leave check in
 * onStop follow the same rules as in CoverActivity. The leave check also finishes CoverActivity
 * through its static instance.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.BaseActivity;

public class CoverTrialActivity extends BaseActivity {

    String url;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    /**
     * Same meaning as in CoverActivity: 0 is the home screen, 1 the stored package and 2 the
     * stored URL.
     */
    public int selectedPosition;
    /**
     * Makes the face-down action run once for this instance; it is never cleared.
     */
    boolean triggered;

    Sensor sensor;
    SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_fake_cover_trial);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The image keeps the layout's initial visibility until the hint button makes it visible.
        animatedImage = (ImageView)findViewById(R.id.imageView1);


        // Loaded once and replayed on every tap of the hint button.
        final Animation slideAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_left_to_right);

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animatedImage.setVisibility(View.VISIBLE);
                animatedImage.startAnimation(slideAnim);
            }
        });

        final Button button = (Button) findViewById(R.id.button1);

        // The button's width is known only after layout, so the threshold is computed in a posted
        // runnable. For a 400 px wide button this gives 400 * 45 / 100 = 180 px.
        button.post(new Runnable() {
            @Override
            public void run() {
                swipeThreshold = button.getWidth() * 45 / 100;
            }
        });

        // A plain tap shows the swipe hint. Because onTouch returns false, taps still reach this
        // listener, and a swipe that lifts inside the button also shows this toast.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(
                        getApplicationContext(),
                        "Swipe from left to right on button.",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });

        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Only the x coordinate is recorded; vertical movement is ignored.
                        downX = (int) event.getX();
                        // If the posted width calculation has not run yet, or the button is 111 px
                        // wide or narrower, the threshold is below 50 and 200 px is used instead.
                        // For example, a width of 100 gives 45, which is replaced by 200.
                        if(swipeThreshold<50){
                            swipeThreshold =200;
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        upX = (int) event.getX();

                        // The difference is positive only for left-to-right movement. Touching
                        // down at 20 and lifting at 230 gives 210, which passes a 180 px
                        // threshold. A right-to-left swipe is negative and never passes.
                        int diff = upX - downX;

                        if (diff >= swipeThreshold) {
                            // The result goes back to CoverActivity.onActivityResult under request
                            // code 131, which then stores the cover as enabled.
                            setResult(Activity.RESULT_OK);
                            finish();

                        }

                        break;

                }

                // Returning false lets the button's normal touch handling still run, including its
                // pressed state and the click listener.
                return false;
            }
        });

        try
        {
            // Same setup as in CoverActivity: the listener is registered only when face-down is
            // enabled, and a missing accelerometer ends in the empty catch.
            if(prefs.getBoolean("faceDown", false))
            {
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

    /**
     * Swipe state shared by the posted runnable and the touch listener; all values are pixel
     * positions or distances in the button's own coordinates.
     */
    ImageView animatedImage;
    int upX,downX, swipeThreshold;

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


        // Unlike CoverActivity, this does not return true, so the superclass also receives the up
        // item after onBackPressed.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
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
            // The sensor stops with the screen and restarts in onResume.
            if(sensorManager!= null)
                sensorManager.unregisterListener(faceDownListener);
        }
        catch (Exception e)
        {
            // ignored
        }

        // A one-second delayed check with the same conditions as in CoverActivity.
        if (telephonyManager != null)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    timer.cancel();
                    try
                    {
                        // check for running package

                            if (AppUtils.isCallActive(telephonyManager)
                                    || !AppUtils.getForegroundPackage(getApplicationContext()).equals(
                                    getPackageName()))
                            {
                                // Besides the screens CoverActivity closes, CoverActivity itself
                                // is also finished through its static instance.
                                finish();

                                if (ListApplicationActivity.instance != null) {
                                    ListApplicationActivity.instance.finish();
                                }
                                if (ApplockSettingActivity.instance != null) {
                                    ApplockSettingActivity.instance.finish();
                                }
                                if (CoverActivity.instance != null) {
                                    CoverActivity.instance.finish();
                                }
                                if (SettingActivity.instance != null) {
                                    SettingActivity.instance.finish();
                                }
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.finish();
                                }

                            }

                        // The screen-off path closes every screen, then brings the calculator
                        // forward with FLAG_ACTIVITY_CLEAR_TOP.
                        if (!AppUtils.isScreenOn(powerManager))
                        {
                            finish();


                            if (ListApplicationActivity.instance != null) {
                                ListApplicationActivity.instance.finish();
                            }
                            if (ApplockSettingActivity.instance != null) {
                                ApplockSettingActivity.instance.finish();
                            }
                            if (CoverActivity.instance != null) {
                                CoverActivity.instance.finish();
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
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        try
        {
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

                // z-axis acceleration in m/s², about -9.8 when the device lies face down.
                float zValue = event.values[2];

                // z close to -g means the device lies face down
                if(!(zValue>9 && zValue<10))
                {
                    // Only a reading strictly between -10 and -9 is treated as face down.
                    if(zValue>-10 && zValue<-9)
                    {
                        if(!triggered)
                        {
                            triggered = true;

                            // The action is chosen by the "selectedPos" value read in onCreate.
                            // Anything thrown while launching, for example from a missing
                            // "URL_Name", is swallowed by the catch below.
                            if(selectedPosition ==1)
                            {
                                AppUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                            }
                            if(selectedPosition ==2)
                            {
                                url = prefs.getString("URL_Name", null);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                            if(selectedPosition ==0)
                            {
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
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


}
