/*
 * Reads the device's video albums once in onCreate and lays them out in a grid whose positions
 * match the albums list. onCreate also writes the screen size into AdConfig and the orientation
 * and tablet flags into static fields. Tapping an album starts NewVidePhotoActivity with its name
 * in the "albumName" extra. When that screen returns RESULT_OK, its Intent becomes this activity's
 * result untouched and this screen closes. Otherwise the grid stays so another album can be
 * chosen.
 */
package test.multiVideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.ArrayList;

import unnamed.AdConfig;
import unnamed.VideoAlbumAdapter;
import unnamed.MediaItem;

/**
 * Lists the MediaStore video albums (buckets). A tap opens NewVidePhotoActivity on that album and
 * its "paths" result goes back to the caller.
 */
public class NewVideoAlbumActivity extends Activity implements OnItemClickListener {

	/**
	 * Refers to the latest instance, which onCreate assigns.
	 */
	public static NewVideoAlbumActivity instance;
	/**
	 * Holds what the most recent onCreate saw; it changes only when an instance is created again.
	 */
	public static boolean isLandscape;
	/**
	 * Large and xlarge layouts both count, since the masked size bucket is tested with >=
	 * SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet;
	/**
	 * Shared with the adapter, so a grid position is also an index into this list.
	 */
	ArrayList<MediaItem> albums;

	// One entry per bucket, named by the bucket, in the order the rows come (newest first).
	private ArrayList<MediaItem> loadAlbums() {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		// Bucket names seen so far, kept only to drop duplicates; contains scans the whole list.
		ArrayList<String> names = new ArrayList<String>();
		try {
			// The full set of columns is requested; if the query gives null, getColumnIndex throws
			// and the catch returns an empty list.
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			int column = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				String name = cursor.getString(column);
				// With the newest rows first, each bucket's first row is its most recent video;
				// rows X, Y, X yield X and Y, X taken from its first row.
				if (name != null && !names.contains(name)) {
					names.add(name);
					// Built from column 1 of the full row; only the name is read back, in
					// onItemClick.
					list.add(new MediaItem(cursor.getString(1), false, name, false));
				}
			}
			cursor.close();
		} catch (Exception e) {
			// An error in the middle of the loop still returns the albums gathered up to that
			// point.
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_video_album);
		instance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Pixels as measured in the orientation current at creation.
		AdConfig.screenWidth = metrics.widthPixels;
		AdConfig.screenHeight = metrics.heightPixels;
		Configuration config = getResources().getConfiguration();
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		// Done on the main thread before the grid is set up, and never repeated while the activity
		// lives.
		albums = loadAlbums();
		GridView albumGrid = (GridView) findViewById(R.id.albumGrid);
		albumGrid.setAdapter(new VideoAlbumAdapter(this, albums));
		albumGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NewVidePhotoActivity.class);
		intent.putExtra("albumName", albums.get(position).name);
		// onActivityResult ignores the request code and forwards any RESULT_OK.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, such as pressing back, keeps the album grid open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
