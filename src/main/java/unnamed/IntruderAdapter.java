/*
 * Binds IntruderItem records to RecyclerView rows, with Glide loading each picture from its file.
 * The delete button removes the picture file, then its database row through IntruderRecorder, and
 * then calls AppIntruderActivity.instance.removeItem. That activity must therefore exist while
 * rows can be clicked, because this adapter neither edits items nor notifies changes itself.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;
import com.calculator.gallery.AppIntruderActivity;

import java.io.File;
import java.util.List;

/**
 * Rows of intruder selfies: the picture, the app and the time, and a delete button that removes
 * the record and its picture. While isNew, the top row is marked as new.
 */
public class IntruderAdapter extends RecyclerView.Adapter<IntruderAdapter.Holder> {

	Context context;
	List<IntruderItem> items;
	/**
	 * When true, only the row at position 0 shows the new label.
	 */
	boolean isNew;

	public IntruderAdapter(Context context, List<IntruderItem> items, boolean isNew) {
		this.context = context;
		this.items = items;
		this.isNew = isNew;
	}

	public static class Holder extends RecyclerView.ViewHolder {
		ImageView picture;
		TextView appText, timeText, newText;
		View deleteButton;

		public Holder(View view) {
			super(view);
			picture = (ImageView) view.findViewById(R.id.ivIntruder);
			appText = (TextView) view.findViewById(R.id.tvIntruderApp);
			timeText = (TextView) view.findViewById(R.id.tvIntruderTime);
			newText = (TextView) view.findViewById(R.id.tvIntruderNew);
			deleteButton = view.findViewById(R.id.btnIntruderDelete);
		}
	}

	/**
	 * Nothing is left to mark as new.
	 */
	public void onItemsEmpty() {
		// Nothing in this class sets the flag back to true. Rows that are already bound keep their
		// label until they are bound again.
		isNew = false;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		IntruderItem item = items.get(position);
		// Only the underscores in the time are replaced, so the date's hyphens stay and the time
		// of day reads with colons.
		holder.appText.setText(item.appName);
		// Times are stored as "yyyy-MM-dd HH_mm_ss" (file-name safe).
		holder.timeText.setText(item.time.replace('_', ':'));
		holder.newText.setVisibility(isNew && position == 0 ? View.VISIBLE : View.GONE);
		Glide.with(context).load(new File(item.path)).into(holder.picture);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time rather than captured at bind time, because
				// earlier deletions shift the rows.
				int pos = holder.getAdapterPosition();
				IntruderItem removed = items.get(pos);
				// The picture file goes first, then every database row with the same path.
				new File(removed.path).delete();
				new IntruderRecorder(context).remove(removed.path);
				AppIntruderActivity.instance.removeItem(pos);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
