/*
 * An adapter over an int array of colours. Each cell is a plain View, 48 dp tall and as wide as
 * its column, filled with its colour. getItem returns the colour boxed as an Integer.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class ColorGridAdapter extends BaseAdapter {

	Context context;
	int[] colors;

	public ColorGridAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(context);
			// At density 3 the height is 144 px; the cast drops any fraction.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		}
		// Set on every bind, since a recycled cell still holds its old colour.
		convertView.setBackgroundColor(colors[position]);
		return convertView;
	}
}
