/*
 * Fills album rows for videos. A folder row shows a truncated name, a video count and the newest
 * video as thumbnail; a file row loads its own path, with a mask when an overlay is wanted.
 * countVideos queries MediaStore and stores the thumbnail source in the shared thumbPath field, so
 * it must run before the Glide load in getView. Thumbnail size is fixed once in the constructor
 * from screen width.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;

import java.util.List;

@SuppressLint("NewApi")
public class VideoAlbumAdapter extends BaseAdapter {

	Context context;
	List<MediaItem> items;
	LayoutInflater inflater;

	ToggleButton checkBox;

	int width, height, spacing = 8;
	ImageView thumbnail, mask;
	String thumbPath;
	RelativeLayout.LayoutParams thumbParams;

	public VideoAlbumAdapter(Context context, List<MediaItem> items) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		width = AdConfig.screenWidth;
		height = AdConfig.screenHeight;
		// Width bands pick the thumbnail size. Width 320 gives 320*120/720 = 53 by 320*125/720 =
		// 55 px, width 400 gives 72 px squares, and width 1080 gives 225 px.
		if (width < 330) {
			thumbParams = new RelativeLayout.LayoutParams((width * 120) / 720, (width * 125) / 720);
		} else if (width < 490) {
			thumbParams = new RelativeLayout.LayoutParams((width * 130) / 720, (width * 130) / 720);
		} else {
			thumbParams = new RelativeLayout.LayoutParams((width * 150) / 720, (width * 150) / 720);
		}

		thumbParams.setMargins(2, 2, 2, 2);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_album, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.textView1);

		TextView total = (TextView) convertView.findViewById(R.id.textView2);

		// A shared field reassigned on every call, which refers only to the row currently being
		// built.
		checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		checkBox.setVisibility(View.GONE);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

				// The position comes from the tag set before setChecked, so a state change updates
				// this row's MediaItem.
				int tag = ((Integer) btn.getTag());
				items.get(tag).setSelected(isChecked);
			}
		});

		String folder = items.get(position).name;
		// Names longer than 9 characters are cut and marked, so 'Camera Roll Videos' becomes
		// 'Camera Ro..'.
		if (folder.length() > 9) {
			folder = folder.substring(0, 9) + "..";
		}
		title.setText(folder);

		thumbnail = (ImageView) convertView.findViewById(R.id.imageButton1);
		mask = (ImageView) convertView.findViewById(R.id.iv_mask);
		// Hidden first because convertView may come from a row that showed the mask.
		mask.setVisibility(View.GONE);
		thumbnail.setLayoutParams(thumbParams);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (items.get(position).isFile) {
			total.setText("");
			if (items.get(position).hasOverlay) {
				mask.setVisibility(View.VISIBLE);
			}

			Glide.with(context).load(items.get(position).path).placeholder(R.drawable.error_video)
					.error(R.drawable.error_video).into(thumbnail);

		} else {
			// video folder: show the count and the newest video as thumbnail
			title.setVisibility(View.VISIBLE);
			// countVideos runs before the load below because it sets thumbPath to the newest
			// video's column-1 value.
			total.setText(countVideos(items.get(position).name) + " Video(s)");

			Glide.with(context).load(thumbPath).placeholder(R.drawable.error_video).error(R.drawable.error_video)
					.into(thumbnail);
		}

		checkBox.setTag(position);
		checkBox.setChecked(items.get(position).selected);

		return convertView;
	}

	/**
	 * Counts the videos whose bucket name matches, newest first by DATE_TAKEN, and sets thumbPath
	 * to column 1 of the first row. With no rows, or on any exception, it returns 0 with thumbPath
	 * null.
	 */
	private int countVideos(String folderName) {
		int count = 0;
		thumbPath = null;

		try {

			Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
					"bucket_display_name = ?", new String[] { folderName }, MediaStore.Video.Media.DATE_TAKEN + " DESC");

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				thumbPath = cursor.getString(1);

				count = cursor.getCount();
				cursor.close();

			} else {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

}
