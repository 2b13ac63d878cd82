/*
 * Feeds a list or grid with LockEntry rows and stores the selection on the entries themselves, so
 * the selection getters only filter the backing list. getView inflates whatever layout itemLayout
 * names. The static holderReady flag is shared by every instance: while it is false, a passed-in
 * view is ignored and a fresh one is inflated, and the flag is set to true right after. Each row's
 * toggle carries its current position as a tag, so its single click listener always flips the
 * entry now shown.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows of the vault (folders and files as LockEntry). itemLayout picks the list or grid row; callers
 * clear holderReady when they change it, so old rows are not reused.
 */
public class FileListAdapter extends BaseAdapter {

	public static int itemLayout = R.layout.raw_item_list;
	public static boolean holderReady;

	Context context;
	ArrayList<LockEntry> items;
	LayoutInflater inflater;
	boolean moveMode;
	/**
	 * A View visibility constant that is applied to every row's toggle; it takes effect only for
	 * rows bound after setMenuVisibility.
	 */
	int menuVisibility = View.GONE;

	/**
	 * In moveMode, file rows are drawn half transparent in getView.
	 */
	public FileListAdapter(Context context, ArrayList<LockEntry> items, boolean moveMode) {
		this.context = context;
		this.items = items;
		this.moveMode = moveMode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMenuVisibility(int visibility) {
		menuVisibility = visibility;
	}

	/**
	 * position indexes items directly, so an out-of-range value throws IndexOutOfBoundsException.
	 */
	public void selectItem(int position) {
		items.get(position).setSelected(true);
	}

	public void clearSelection() {
		for (LockEntry item : items) {
			item.setSelected(false);
		}
	}

	/**
	 * Keeps the order of items; the list is empty when nothing is selected.
	 */
	public ArrayList<LockEntry> getSelectedItems() {
		ArrayList<LockEntry> selected = new ArrayList<LockEntry>();
		for (LockEntry item : items) {
			if (item.isSelected()) {
				selected.add(item);
			}
		}
		return selected;
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (LockEntry item : getSelectedItems()) {
			paths.add(item.path);
		}
		return paths;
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
		ViewHolder holder;
		// A recycled row is reused only while holderReady is true, so clearing the flag makes the
		// next row come from itemLayout.
		if (convertView == null || !holderReady) {
			convertView = inflater.inflate(itemLayout, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.name.setTypeface(AppUtils.typeface);
			holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			holder.toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the position set at the last bind, not the one the row was
					// created for.
					LockEntry item = items.get((Integer) v.getTag());
					item.setSelected(!item.isSelected());
				}
			});
			convertView.setTag(holder);
			holderReady = true;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LockEntry item = items.get(position);
		holder.name.setText(item.name);
		holder.toggle.setVisibility(menuVisibility);
		// Re-tagged on every bind because recycled rows move between positions.
		holder.toggle.setTag(position);
		holder.toggle.setChecked(item.isSelected());
		// In the move screen only folders are targets, so files are dimmed.
		convertView.setAlpha(moveMode && item.isFile ? 0.5f : 1f);

		// Cancels any pending Glide load into this recycled icon, so a picture started for an
		// earlier row cannot replace the fixed icon set below.
		Glide.clear(holder.icon);
		// Any type other than image, video or note gets the agenda icon.
		if (item.type == AdConfig.imageType) {
			Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.error_image)
					.error(R.drawable.error_image).into(holder.icon);
		} else if (item.type == AdConfig.videoType) {
			holder.icon.setImageResource(android.R.drawable.ic_media_play);
		} else if (item.type == AdConfig.noteType) {
			holder.icon.setImageResource(android.R.drawable.ic_menu_edit);
		} else {
			holder.icon.setImageResource(android.R.drawable.ic_menu_agenda);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		ToggleButton toggle;
	}
}
