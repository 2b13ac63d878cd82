/*
 * Shows MediaItems as square tiles with a video mask, each with a toggle that flips the item's
 * selected flag. Besides the items' own flags, the adapter keeps its own selectedCount and
 * allSelected, and it reports the count to the SelectionListener after each toggle, select-all or
 * clear. total is refreshed only when the framework calls getCount, so toggleSelectAll and the
 * all-selected check depend on getCount having run since items last changed. The tile size is
 * fixed once, from the screen size, in the constructor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import test.multiVideo.NewVideoAlbumActivity;

/**
 * Selectable grid of the videos of one album, as ImageGridAdapter is for images.
 */
@SuppressLint("NewApi")
public class VideoAdapter extends BaseAdapter {

	Context context;
	List<MediaItem> items;
	LayoutInflater inflater;

	/**
	 * Set by toggleSelectAll and recomputed after every single toggle.
	 */
	boolean allSelected;

	int width = AdConfig.screenWidth, height = AdConfig.screenHeight, columns = 8;
	LinearLayout.LayoutParams itemParams;
	SelectionListener listener;
	/**
	 * total is items.size() as of the last getCount; selectedCount is kept by hand rather than
	 * recounted from items.
	 */
	int total, selectedCount;

	public VideoAdapter(Context context, List<MediaItem> items, SelectionListener listener) {
		this.items = items;
		this.listener = listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		if (!NewVideoAlbumActivity.isLandscape && !NewVideoAlbumActivity.isTablet) {
			// Example: a width of 1080 gives 1080 * 150 / 480 = 337 px (integer division). In
			// landscape or on a tablet, a height of 1920 gives 1920 * 180 / 480 = 720 px.
			itemParams = new LinearLayout.LayoutParams((width * 150) / 480, (width * 150) / 480);
		} else {
			itemParams = new LinearLayout.LayoutParams((height * 180) / 480, (height * 180) / 480);
		}
	}

	/**
	 * Built from the items' own flags, not from selectedCount.
	 */
	public ArrayList<String> getSelectedPaths() {

		ArrayList<String> listPath = new ArrayList<String>();

		for (MediaItem item : items) {
			if (item.isSelected()) {
				listPath.add(item.path);
			}
		}

		return listPath;
	}

	public void clearSelection() {

		for (MediaItem item : items) {
			item.selected = false;
		}

		allSelected = false;
		selectedCount = 0;

		listener.onSelectionChanged(selectedCount);

		notifyDataSetChanged();
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * The flag decides the outcome: with 5 of 10 items selected, allSelected is false, so the call
	 * selects all 10 and reports 10.
	 */
	public void toggleSelectAll() {
		allSelected = !allSelected;

		for (MediaItem item : items) {
			item.selected = allSelected;
		}

		// Uses total from the last getCount, not items.size() now.
		selectedCount = (allSelected ? total : 0);

		listener.onSelectionChanged(selectedCount);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		total = items.size();
		return total;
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

		ViewHolder holder;

		// Only a new view gets the click listener and layout params. Recycled views keep them, and
		// the tag set on each bind tells the listener which item it belongs to.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_image, null);

			holder = new ViewHolder();
			holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// Uses the item's flag rather than the toggle's checked state, so the count
					// follows the data.
					boolean isSelected = !(items.get(tag).selected);
					items.get(tag).setSelected(isSelected);

					if (isSelected)
						selectedCount++;
					else
						selectedCount--;

					listener.onSelectionChanged(selectedCount);

					// Example: with total 3, selecting the third item makes selectedCount 3 and
					// allSelected true, so the next toggleSelectAll clears everything.
					allSelected = selectedCount == total;
				}
			});
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageButton1);
			// the mask marks the tile as a video
			holder.mask = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.mask.setVisibility(View.VISIBLE);
			holder.thumbnail.setLayoutParams(itemParams);
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.checkBox.setVisibility(View.VISIBLE);

		Glide.with(context).load(items.get(position).path).centerCrop().placeholder(R.drawable.error_video)
				.error(R.drawable.error_video).into(holder.thumbnail);

		holder.checkBox.setTag(position);
		// Set on every bind, because a recycled toggle still shows the previous item's state.
		holder.checkBox.setChecked(items.get(position).selected);

		return convertView;
	}

	class ViewHolder {
		ImageView thumbnail;
		ToggleButton checkBox;
		ImageView mask;

		private ViewHolder() {
		}
	}

}
