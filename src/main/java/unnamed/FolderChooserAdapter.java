/*
 * Backs a list of restore folders from two parallel lists. labels[i] is the title and paths[i] is
 * shown under it. getItem returns the path, so a click handler gets the folder itself. Both lists
 * must have the same length and order, because getCount counts labels only.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.ArrayList;

/** The restore targets: a label over its path per row. */
public class FolderChooserAdapter extends BaseAdapter {

	ArrayList<String> labels;
	ArrayList<String> paths;
	LayoutInflater inflater;

	public FolderChooserAdapter(ArrayList<String> labels, ArrayList<String> paths, Context context) {
		this.labels = labels;
		this.paths = paths;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_restore_dir, parent, false);
		}
		// Both texts and the typeface are set on every bind, so nothing from the row's previous
		// position remains.
		TextView label = (TextView) convertView.findViewById(R.id.textView1);
		label.setTypeface(AppUtils.typeface);
		label.setText(labels.get(position));
		((TextView) convertView.findViewById(R.id.textView2)).setText(paths.get(position));
		return convertView;
	}
}
