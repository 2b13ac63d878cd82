/*
 * Fills album rows for images, where each MediaItem is either a folder or a single file. A folder
 * row shows a truncated name, an image count and its newest image as thumbnail; a file row is
 * loaded straight from its path. Thumbnail size is fixed once in the constructor from screen
 * metrics. For folders, getView calls countImages first, which queries MediaStore and leaves the
 * thumbnail source in the shared thumbPath field for the Glide load that follows. Check state
 * flows back into each MediaItem through the row's toggle, whose tag carries the position.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import test.multiImage.NewImageAlbumActivity;

@SuppressLint("NewApi")
public class ImageAlbumAdapter extends BaseAdapter {

	Context context;
	List<MediaItem> items;
	LayoutInflater inflater;

	ToggleButton checkBox;

	boolean imageMode;
	int width = AdConfig.screenWidth, height = AdConfig.screenHeight, spacing = 8;
	ImageView thumbnail;
	String thumbPath;
	RelativeLayout.LayoutParams thumbParams;

	public ImageAlbumAdapter(Context context, List<MediaItem> items, boolean imageMode) {
		this.items = items;
		this.imageMode = imageMode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Falls back to 720x1280 when AdConfig reports no usable size, so the scaling below has a
		// real size to work from.
		width = width < 1 ? 720 : width;
		height = height < 1 ? 1280 : height;

		// Portrait phones scale by width and others by height. Width 720 gives 720*120/720 = 120
		// px squares, width 480 gives 480*93/720 = 62 px, and a landscape height of 1280 gives 150
		// px.
		if (!NewImageAlbumActivity.isLandscape && !NewImageAlbumActivity.isTablet) {
			if (width < 330) {
				thumbParams = new RelativeLayout.LayoutParams((width * 93) / 720, (width * 93) / 720);
			} else if (width < 490) {
				thumbParams = new RelativeLayout.LayoutParams((width * 93) / 720, (width * 93) / 720);
			} else {
				thumbParams = new RelativeLayout.LayoutParams((width * 120) / 720, (width * 120) / 720);
			}
		} else {
			thumbParams = new RelativeLayout.LayoutParams((height * 150) / 1280, (height * 150) / 1280);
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
		title.setTypeface(AppUtils.typeface);

		TextView total = (TextView) convertView.findViewById(R.id.textView2);
		total.setTypeface(AppUtils.typeface);

		// checkBox is a field that every getView call overwrites, so it refers only to the row
		// being built.
		checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		checkBox.setVisibility(View.GONE);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

				// The tag is the row position, set just before setChecked, so a check change lands
				// in that row's MediaItem.
				int tag = ((Integer) btn.getTag());
				items.get(tag).setSelected(isChecked);
			}
		});

		String folder = items.get(position).name;
		// Names over 12 characters keep the first 12 and gain '..', so 'Holiday Pictures' becomes
		// 'Holiday Pict..'.
		if (folder.length() > 12) {
			folder = folder.substring(0, 12) + "..";
		}
		title.setText(folder);
		title.setTypeface(AppUtils.typeface);

		thumbnail = (ImageView) convertView.findViewById(R.id.imageButton1);
		thumbnail.setLayoutParams(thumbParams);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (!items.get(position).isFile) {
			// is image folder
			title.setVisibility(View.VISIBLE);
			// countImages must run before the Glide load because it sets thumbPath, the source
			// loaded next.
			total.setText(countImages(items.get(position).name) + " Image(s)");

			Glide.with(context).load(thumbPath).centerCrop().placeholder(R.drawable.error_image)
					.diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.error_image).into(thumbnail);

		} else {

			total.setText("");
			if (items.get(position).hasOverlay) {
				Glide.with(context).load(items.get(position).path).centerCrop().error(R.drawable.error_image)
						.dontAnimate().into(thumbnail);
			} else {
				// no overlay needed
				Glide.with(context).load(items.get(position).path).centerCrop()
						.placeholder(R.drawable.error_image).error(R.drawable.error_image).into(thumbnail);
			}

		}

		checkBox.setTag(position);
		checkBox.setChecked(items.get(position).selected);

		return convertView;
	}

	/**
	 * Returns how many images MediaStore lists under the bucket name. It also sets thumbPath from
	 * column index 1 of the first row; rows are sorted by DATE_TAKEN descending, so that is the
	 * newest image. With no rows, or on any exception, the count is 0 and thumbPath stays null.
	 */
	private int countImages(String folderName) {
		int count = 0;
		thumbPath = null;

		try {

			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					"bucket_display_name = ?", new String[] { folderName }, MediaStore.Images.Media.DATE_TAKEN + " DESC");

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
