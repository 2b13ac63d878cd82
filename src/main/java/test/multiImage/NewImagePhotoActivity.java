/*
 * Shows the images of one MediaStore album, named by the "albumName" intent extra, in a grid where
 * the user picks items and returns their paths to the caller. onCreate sizes the header, then an
 * AsyncTask queries the album off the main thread and, back on the main thread, fills the header
 * and builds the grid adapter, which reports selection counts through onSelectionChanged. The
 * adapter field stays null until that load finds at least one photo, so every click handler checks
 * it first. An opt-in face-down accelerometer action and a delayed check after onStop can end this
 * screen and several related ones.
 */
package test.multiImage;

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

import unnamed.AdConfig;
import unnamed.AppUtils;
import unnamed.ImageGridAdapter;
import unnamed.MediaItem;
import unnamed.SelectionListener;

/**
 * Acts both as the click handler for the select-all and deselect-all buttons and as the
 * SelectionListener handed to ImageGridAdapter.
 */
public class NewImagePhotoActivity extends Activity implements OnClickListener,
        SelectionListener {

    String url;
    ImageView albumThumb;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Set by the first face-down reading and never cleared in this class, so the configured action
     * runs at most once per activity instance.
     */
    boolean actionDone;
    SharedPreferences preferences;
    /**
     * Read from the "selectedPos" preference: 0 opens the home screen, 1 launches the package
     * stored under "Package_Name", 2 opens the "URL_Name" address, and any other value does
     * nothing.
     */
    public int actionType;
    TelephonyManager telephonyManager;
    ImageGridAdapter adapter;
    TextView selectedCountView;
    TextView albumNameView;
    TextView countView;
    PowerManager powerManager;
    /**
     * Registered only when the "faceDown" preference is true; it reads the accelerometer's z axis,
     * index 2 of event.values.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any exception while acting, such as a failed startActivity, is caught and dropped,
            // and actionDone stays true, so nothing retries.
            try {
                float z = event.values[2];
                // z near -9.8 means the device lies face down
                if (!(z > 9 && z < 10) && z > -10 && z < -9) {
                    // Example: a reading of z = -9.7 passes the range test and sets actionDone; a
                    // later -9.8 finds it set and is ignored.
                    if (!actionDone) {
                        actionDone = true;
                        if (actionType == 1) {
                            AppUtils.launchPackage(
                                    getApplicationContext(),
                                    NewImagePhotoActivity.this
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
                            // FLAG_ACTIVITY_NEW_TASK lets the home screen start in its own task
                            // instead of on top of this one.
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
    private GridView photoGrid = null;

    /**
     * Runs on the AsyncTask's background thread and selects external images whose bucket display
     * name equals albumName, newest DATE_TAKEN first, binding the name through "?" so quotes in it
     * need no escaping. Each row becomes one MediaItem. On any exception it logs, closes the
     * cursor and returns the rows gathered so far, possibly none; the result is never null.
     */
    private ArrayList<MediaItem> loadAlbumPhotos(String albumName) {

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = null;
        try {

            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                            + " = ?", new String[]{albumName},
                    MediaStore.Images.Media.DATE_TAKEN
                            + " DESC");


            // If query returns a null cursor, getCount throws and the catch turns that into an
            // empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // With a null projection the provider's full column order applies, and column
                    // index 1 is taken as the file path; the file name is its last path segment,
                    // and both boolean arguments are true.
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
     * Called by ImageGridAdapter with the current selection size; for 3 it shows "3 items(s)
     * selected".
     */
    @Override
    public void onSelectionChanged(int count) {

        selectedCountView.setText(count + " items(s) selected");
    }

    @Override
    public void onClick(View v) {

        // Taps before the album has loaded, or on an empty album, find adapter still null and do
        // nothing.
        if (adapter == null) return;
        switch (v.getId()) {
            case R.id.rlSelectAll:
                adapter.toggleSelectAll();
                break;
            case R.id.rlDeselectAll:
                adapter.clearSelection();
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON is added here and cleared in onDestroy, keeping the display awake
        // while the grid is open.
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_video_images);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.head).setBackgroundColor(
                getResources().getColor(R.color.toolbar_color_unselected));

        preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        photoGrid = (GridView) findViewById(R.id.gridview);
        albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);
        // The thumbnail is a square of 120/480 of the screen width, or of the height in landscape
        // on a non-tablet; with integer math a width of 1080 gives 1080 * 120 / 480 = 270 pixels
        // per side.
        int height = AdConfig.screenHeight;
        int width = AdConfig.screenWidth;
        if (!NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isTablet)

        {
            albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(
                    width * 120 / 480, width * 120 / 480));
        } else

        {
            albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(
                    height * 120 / 480, height * 120 / 480));
        }
        albumNameView = (TextView) findViewById(R.id.tv_albumName);
        countView = (TextView) findViewById(R.id.tv_count);
        selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
        albumNameView.setTypeface(AppUtils.typeface);
        countView.setTypeface(AppUtils.typeface);
        selectedCountView.setTypeface(AppUtils.typeface);
        // The caller's "albumName" extra is captured once for both the background query and the
        // header text.
        final String albumName = getIntent().getStringExtra("albumName");
        // doInBackground runs the query off the main thread; onPostExecute then calls showPhotos
        // on the main thread, where views and the adapter field can be touched.
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {

            @Override
            protected ArrayList<MediaItem> doInBackground(Void... params) {
                return loadAlbumPhotos(albumName);
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> result) {
                showPhotos(result);
            }

            protected void showPhotos(ArrayList<MediaItem> photos) {

                albumNameView.setText(albumName);
                countView.setText(photos.size() + " Picture(s)");
                // An empty album shows the no-image message and hides the header, the return
                // button and the grid, leaving adapter null.
                if (photos.size() < 1) {
                    findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_header).setVisibility(View.GONE);
                    findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
                    photoGrid.setVisibility(View.GONE);
                } else {
                    // Glide loads the newest photo center-cropped, and setResource wraps the
                    // bitmap in a circular RoundedBitmapDrawable before it reaches albumThumb; a
                    // failed load shows error_image instead.
                    Glide.with(getApplicationContext())
                            .load(photos.get(0).path).asBitmap().centerCrop()
                            .error(R.drawable.error_image)
                            .into(new BitmapImageViewTarget(albumThumb) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory
                                            .create(getResources(), bitmap);
                                    rounded.setCircular(true);
                                    albumThumb.setImageDrawable(rounded);
                                }
                            });

                    // This activity is passed both as context and as the SelectionListener, so
                    // selection changes come back through onSelectionChanged; only once this field
                    // is set do the click handlers act.
                    adapter = new ImageGridAdapter(
                            NewImagePhotoActivity.this, photos, false, NewImagePhotoActivity.this);
                    adapter.setColumns(0);

                    photoGrid.setAdapter(adapter);
                }

            }
        }.execute();

        findViewById(R.id.rlGetSelected).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // An empty selection only shows a toast and keeps the screen open.
                        // Otherwise RESULT_OK carries the selected paths and the activity
                        // finishes. Before the album has loaded there is nothing to return.
                        if (adapter == null) return;
                        ArrayList<String> paths = adapter.getSelectedPaths();

                        if (paths.isEmpty()) {
                            Toast.makeText(NewImagePhotoActivity.this,
                                    "must select atleast One Image",
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("paths", paths);
                            setResult(Activity.RESULT_OK, resultIntent);

                            finish();
                        }
                    }
                });

        findViewById(R.id.rlSelectAll).setOnClickListener(this);
        findViewById(R.id.rlDeselectAll).setOnClickListener(this);
        try {

            // Face-down handling is opt-in through the "faceDown" preference; when it is off
            // sensorManager stays null, which onResume and onStop test before touching the sensor.
            boolean faceDownConfigure = preferences.getBoolean(
                    "faceDown", false);
            if (faceDownConfigure == true) {

                actionType = preferences.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // get(0) throws on a device with no accelerometer; the catch then leaves the
                // listener unregistered although sensorManager has already been set.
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

        try {
            // Registers the listener again after onStop removed it, so face-down detection resumes
            // when the user returns to this screen.
            if (sensorManager != null) {

                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }

        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);

        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering at each stop keeps the accelerometer from reporting while this screen is
        // hidden.
        try {
            if (sensorManager != null) {

                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {

        }
        if (telephonyManager != null) {
            // close the gallery screens once the app is left, and lock it when the screen is off
            final Timer timer = new Timer();
            // The one-shot Timer runs its check 1000 ms after onStop and cancels itself in run, so
            // its thread ends after that single check.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    try {

                        // The two checks are independent: a call in progress or another foreground
                        // app finishes the listed screens, and a screen that is off also starts
                        // CalculatorActivity first. All these calls share one try, so an exception
                        // from any of them, such as a null static instance, skips the ones after
                        // it.
                        if (AppUtils.isCallActive(telephonyManager)
                                || !AppUtils.getForegroundPackage(getApplicationContext()).equals(
                                getPackageName())) {
                            MainActivity.instance.finish();
                            NewImageAlbumActivity.instance.finish();
                            ImportActivity.instance.finish();
                            finish();
                        }
                        if (!AppUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(),
                                    CalculatorActivity.class));
                            MainActivity.instance.finish();
                            NewImageAlbumActivity.instance.finish();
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
