/*
 * Adapts a list of WallpaperItem to a grid: getView inflates a cell only when no recycled view is
 * offered, gives new cells the size worked out in the constructor, and hands Glide the thumbnail
 * path or, failing that, the picture path.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid of lock backgrounds: each cell shows the item's thumbnail (or the picture itself) in the
 * 5:8 shape of the lock screen, three cells to a row.
 */
public class WallpaperAdapter extends BaseAdapter {

	Context context;
	List<WallpaperItem> items;
	LayoutInflater inflater;
	int cellWidth, cellHeight;

	public WallpaperAdapter(Context context, List<WallpaperItem> items, String assetDir) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		// Worked out once, from AppUtils.screenWidth as it stands when the adapter is built. For a
		// width of 1080 a cell is 360 wide and 360 * 8 / 5 = 576 tall, and integer division drops
		// any remainder.
		cellWidth = AppUtils.screenWidth / 3;
		cellHeight = cellWidth * 8 / 5;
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
			convertView = inflater.inflate(R.layout.wallpaper_grid_item, parent, false);
			// Only freshly inflated cells get this size; recycled cells keep the size they already
			// have.
			convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ivWallpaper);
		WallpaperItem item = items.get(position);
		Glide.with(context).load(item.thumbPath != null ? item.thumbPath : item.path).centerCrop().into(imageView);
		return convertView;
	}
}
