/*
 * Lists the videos of one MediaStore album, named by the "albumName" extra, in a grid where the
 * user selects clips and returns their paths with RESULT_OK. An AsyncTask shows a loading title,
 * queries the album in the background, then on the main thread fills the header and builds a
 * VideoAdapter that reports selection counts through onSelectionChanged. All three buttons, the
 * return button included, go through the one onClick, which does nothing until the adapter exists.
 * As on the image screen, an opt-in face-down action and a delayed check after onStop can end this
 * screen and related ones.
 */
package test.multiVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calculator.gallery.CalculatorActivity;
import com.calculator.gallery.ImportActivity;
import com.calculator.gallery.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.MediaItem;
import unnamed.SelectionListener;
import unnamed.VideoAdapter;

/**
 * Serves as the click handler for select-all, deselect-all and get-selected, and as the
 * SelectionListener passed to VideoAdapter.
 */
public class NewVidePhotoActivity extends Activity implements OnClickListener,
        SelectionListener {

    String url;
    ImageView albumThumb;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Set by the first face-down reading and never cleared here, so the action fires at most once
     * while this activity lives.
     */
    boolean actionDone;
    SharedPreferences preferences;
    /**
     * Taken from the "selectedPos" preference: 0 opens the home screen, 1 launches the
     * "Package_Name" package, 2 views the "URL_Name" address, and other values do nothing.
     */
    public int actionType;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    VideoAdapter adapter;
    TextView albumNameView;
    TextView countView;
    TextView selectedCountView;
    /**
     * Registered only when the "faceDown" preference is on; it watches the z axis,
     * event.values[2].
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A failure while acting, such as a failed startActivity, is swallowed and leaves
            // actionDone true, so the action is not tried again.
            try {
                float z = event.values[2];
                // z near -9.8 means the device lies face down
                if (!(z > 9 && z < 10) && z > -10 && z < -9) {
                    // For z = -9.5 the range test passes; the first such reading acts and every
                    // later one sees actionDone already true.
                    if (!actionDone) {
                        actionDone = true;
                        if (actionType == 1) {
                            AppUtils.launchPackage(
                                    getApplicationContext(),
                                    NewVidePhotoActivity.this
                                            .getPackageManager(), preferences
                                            .getString("Package_Name", null));
                        } else if (actionType == 2) {
                            url = preferences.getString("URL_Name", null);
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(viewIntent);
                        } else if (actionType == 0) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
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
    private GridView videoGrid = null;

    /**
     * Called from the background thread; selects external videos whose bucket display name matches
     * albumName, newest DATE_TAKEN first, and returns one MediaItem per row. An error is logged,
     * closes the cursor and ends the loop early, so the caller gets the rows read so far or an
     * empty list, never null.
     */
    private ArrayList<MediaItem> loadAlbumVideos(String albumName) {

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();

        Cursor cursor = null;
        try {

            cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                            + " = ?", new String[]{albumName},
                    MediaStore.Video.Media.DATE_TAKEN
                            + " DESC");

            // A null cursor makes getCount throw, which the catch turns into an empty result.
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    // The projection is null, so index 1 follows the provider's full column order
                    // and is used as the path; the name is the file's last path segment.
                    String path = cursor.getString(1);
                    File img = new File(path);

                    MediaItem item = new MediaItem(path, true, img.getName(),
                            true);
                    items.add(item);

                } while (cursor.moveToNext());
                cursor.close();

            } else {
                cursor.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
            if (cursor != null) cursor.close();

        }

        return items;

    }

    /**
     * VideoAdapter calls this with the selection size; 2 shows "2 items(s) selected".
     */
    @Override
    public void onSelectionChanged(int count) {

        selectedCountView.setText(count + " items(s) selected");
    }

    @Override
    public void onClick(View v) {
        // adapter is set only after a non-empty album has loaded, so before that all three buttons
        // are ignored.
        if (adapter == null) return;
        switch (v.getId()) {
            case R.id.rlSelectAll:

                adapter.toggleSelectAll();
                break;
            case R.id.rlDeselectAll:

                adapter.clearSelection();
                break;
            case R.id.rlGetSelected:

                ArrayList<String> paths = adapter.getSelectedPaths();
                // An empty selection keeps the screen open with a toast; otherwise the paths go
                // back in the "paths" ArrayList extra and the activity finishes.
                if (paths.isEmpty()) {
                    Toast.makeText(this, "must select atleast One Video",
                            Toast.LENGTH_SHORT).show();
                } else {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("paths", paths);
                    setResult(Activity.RESULT_OK, resultIntent);

                    finish();
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_video_images);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        findViewById(R.id.head).setBackgroundColor(
                getResources().getColor(R.color.toolbar_color_unselected));
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        videoGrid = (GridView) findViewById(R.id.gridview);
        albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);
        // Unlike the image screen, the size comes from the live display width whatever the
        // orientation: 720 pixels wide gives 720 * 120 / 480 = 180 pixels per side.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(
                width * 120 / 480, width * 120 / 480));

        albumNameView = (TextView) findViewById(R.id.tv_albumName);
        albumNameView.setTypeface(AppUtils.typeface);

        // The layout is the same one the image screen inflates, so its title is replaced here with
        // "Video Gallery".
        TextView videoGallery = (TextView) findViewById(R.id.textView1);
        videoGallery.setText("Video Gallery");
        videoGallery.setTypeface(AppUtils.typeface);

        countView = (TextView) findViewById(R.id.tv_count);
        selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
        countView.setTypeface(AppUtils.typeface);
        selectedCountView.setTypeface(AppUtils.typeface);
        final String albumName = getIntent().getStringExtra("albumName");
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            // Runs on the main thread before the query and shows "Loading Videos" in the
            // album-name view until showVideos replaces it.
            protected void onPreExecute() {
                albumNameView.setText("Loading Videos");
                super.onPreExecute();
            }

            protected ArrayList<MediaItem> doInBackground(Void... params) {

                return loadAlbumVideos(albumName);
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> result) {
                showVideos(result);

            }

            protected void showVideos(ArrayList<MediaItem> videos) {

                albumNameView.setText(albumName);
                countView.setText(videos.size() + " Video(s)");

                // An empty album shows only "0 Video(s)"; no views are hidden, and the grid gets
                // no adapter.
                if (videos.size() > 0) {
                    // Glide center-crops the newest video's frame, and setResource makes it
                    // circular before it is set on albumThumb; a failed load shows error_video.
                    Glide.with(getApplicationContext())
                            .load(videos.get(0).path).asBitmap().centerCrop()
                            .error(R.drawable.error_video)
                            .into(new BitmapImageViewTarget(albumThumb) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory
                                            .create(getResources(), bitmap);
                                    rounded.setCircular(true);
                                    albumThumb.setImageDrawable(rounded);
                                }
                            });

                    // This activity is both context and SelectionListener, so selection changes
                    // return through onSelectionChanged.
                    adapter = new VideoAdapter(
                            NewVidePhotoActivity.this, videos, NewVidePhotoActivity.this);
                    adapter.setColumns(0);
                    videoGrid.setAdapter(adapter);
                }
            }


        }.execute();

        findViewById(R.id.rlGetSelected).setOnClickListener(this);
        findViewById(R.id.rlSelectAll).setOnClickListener(this);
        findViewById(R.id.rlDeselectAll).setOnClickListener(this);
        try {
            boolean faceDownConfigure = preferences.getBoolean(
                    "faceDown", false);

            // Face-down handling is opt-in; when the preference is off, sensorManager stays null
            // and onResume and onStop skip the sensor.
            if (faceDownConfigure == true) {
                actionType = preferences.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // On a device with no accelerometer get(0) throws and the catch leaves nothing
                // registered, though sensorManager is already set.
                sensor = sensorManager.getSensorList(
                        Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();

    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        try {
            // Puts back the listener that onStop removed, so face-down detection works again after
            // returning here.
            if (sensorManager != null) {

                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }

        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Stops sensor updates while this screen is not visible.
            if (sensorManager != null) {

                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {

        }
        if (telephonyManager != null) {
            // close the gallery screens once the app is left, and lock it when the screen is off
            final Timer timer = new Timer();
            // Fires once 1000 ms after onStop; run cancels the Timer first, so its thread ends
            // after this check.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    try {

                        // A call in progress or another app in front finishes MainActivity,
                        // NewVideoAlbumActivity, ImportActivity and this screen; a screen that is
                        // off also starts CalculatorActivity first. Both checks run and share one
                        // try, so an exception from any call, such as a null static instance,
                        // skips the calls after it.
                        if (AppUtils.isCallActive(telephonyManager)
                                || !AppUtils.getForegroundPackage(getApplicationContext()).equals(
                                getPackageName())) {
                            MainActivity.instance.finish();
                            NewVideoAlbumActivity.instance.finish();
                            ImportActivity.instance.finish();
                            finish();
                        }
                        if (!AppUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(),
                                    CalculatorActivity.class));
                            MainActivity.instance.finish();
                            NewVideoAlbumActivity.instance.finish();
                            ImportActivity.instance.finish();
                            finish();
                        }

                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
    }

}
