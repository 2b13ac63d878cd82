/*
 * Full-screen video player for the path passed as the "videoPath" intent extra, with a
 * MediaController whose back key closes the activity. The screen is kept on, and the playback
 * position and playing state are saved and restored when the activity is recreated. When the
 * "faceDown" preference is set, it performs the same one-time face-down action as the settings
 * screens, using an accelerometer listener registered in onCreate and onResume and removed in
 * onStop. onStop also schedules a one-second check that closes MainActivity and this activity
 * during a call or when another app is in front, and opens CalculatorActivity if the screen is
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.TimerTask;

import unnamed.AppUtils;

public class VideoViewNEWActivity extends Activity {
    String videoPath;
    private MediaController mediaController;
    PowerManager powerManager;
    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor sensor;
    String urlValue;
    /**
     * Latches the face-down action to fire at most once per activity instance; it is never reset.
     */
    boolean actionTriggered;
    /**
     * Any exception inside, such as a missing stored package or URL, is swallowed.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // z acceleration is about -9.8 m/s² face down; the nested ranges accept only
                // readings strictly between -10 and -9.
                float z = event.values[2];
                // Device lying face down: z-axis gravity close to -9.8
                if (!(z > 9 && z < 10)) {
                    if (z > -10 && z < -9) {
                        if (!actionTriggered) {
                            actionTriggered = true;
                            // Same mapping as the settings screen: 1 launches the stored package,
                            // 2 opens the stored URL, 0 goes home. Any other value only sets the
                            // latch.
                            if (actionType == 1) {
                                AppUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                            }
                            if (actionType == 2) {
                                urlValue = prefs.getString("URL_Name", null);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue)));
                            }
                            if (actionType == 0) {
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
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
    public int actionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible, so the screen does not time out
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window flags are set before setContentView so the layout is first drawn full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_new);

        View nightModeView = findViewById(R.id.viewNightMode);
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppUtils.applyNightMode(nightModeView);

        videoView = (VideoView) findViewById(R.id.videoView1);
        // The extra must be present, because its value is parsed as the video URI just below.
        videoPath = getIntent().getStringExtra("videoPath");

        // While the controller is showing it receives the back key. This override finishes the
        // activity on back, for both key down and key up, and still passes the event on.
        mediaController = new MediaController(VideoViewNEWActivity.this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }

                return super.dispatchKeyEvent(event);
            }
        };

        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(mediaController);

        // Defaults for a first launch: start at 0 ms and do not start again after seeking.
        int position = 0;
        boolean isPlaying = false;

        // On recreation, playback resumes only if it was playing when saved. For example, 42000
        // and true seek to 42 s and start; 42000 and false only seek and stay paused.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("videoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");

        } else {
            // On first launch start is called right away, and the seekTo(0) below keeps it at the
            // beginning.
            videoView.start();
        }
        videoView.seekTo(position);
        if (isPlaying)
            videoView.start();

        try {
            // Same setup as the settings screen. A device with no accelerometer throws on get(0)
            // and the feature stays off.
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
        // Clears the keep-screen-on flag added in onCreate before the window goes away.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Applies this transition on every pause, including when another activity covers the
        // player.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Skipped when face-down is off, because sensorManager stays null. Otherwise the
            // listener is reattached after onStop removed it.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position in milliseconds and the playing state, read back under the same keys in
        // onCreate.
        outState.putInt("videoPosition", videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", videoView.isPlaying());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                // Stops sensor delivery while the player is not visible.
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // A single-use timer that cancels itself when it runs, one second after stopping.
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    try {
                        // Unlike the settings screen, there is no pending-request flag here, and
                        // only MainActivity and this activity are closed. A null MainActivity
                        // instance skips the rest of this run.
                        if ((AppUtils.isCallActive(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))) {
                            MainActivity.instance.finish();
                            finish();
                        }
                        // Checked independently of the block above. With the screen off,
                        // CalculatorActivity starts first so the app next shows the calculator.
                        if (!AppUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            MainActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
        super.onStop();
    }


    /**
     * Assigned in onCreate and read in onSaveInstanceState, so it is set before any state is
     * saved.
     */
    VideoView videoView;
}
