/*
 * Works in one of two modes, chosen by the constructor. The Activity constructor starts AppLoader,
 * which reads the locked packages and launcher activities off the main thread and then swaps in
 * the finished item list on the main thread. The other constructor stores a list of
 * ApplicationInfo; a non-null apps list switches getCount, getItem and getView to that list, and
 * nothing is loaded. A LoadListener hears when loading starts and ends.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The app lock list: a header row, Wi-Fi (row 1), Bluetooth (row 2), then the launchable apps by
 * label, loaded in the background. Built with a list of ApplicationInfo it is a plain app picker
 * whose items are those ApplicationInfo.
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * onLoadingChanged(true) comes when loading starts; after the items are in place,
	 * onLoadingChanged(false) comes and then onAppsLoaded, both on the main thread.
	 */
	public interface LoadListener {
		void onAppsLoaded();

		void onLoadingChanged(boolean loading);
	}

	private Context context;
	private PackageManager packageManager;
	private LayoutInflater inflater;
	private List<AppItem> items = new ArrayList<>();
	/**
	 * Non-null only in picker mode, where it takes precedence over items in every method.
	 */
	private List<ApplicationInfo> apps;
	private LoadListener loadListener;
	/**
	 * True from onPreExecute to onPostExecute; the Activity constructor starts the task before any
	 * listener can be set, so setLoadListener reads this to report a load already running.
	 */
	private boolean loading;

	public AppListAdapter(Activity activity) {
		this.context = activity;
		this.packageManager = activity.getPackageManager();
		this.inflater = LayoutInflater.from(activity);
		new AppLoader().execute();
	}

	public AppListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
		this.context = context;
		this.apps = apps;
		this.packageManager = packageManager;
		this.inflater = LayoutInflater.from(context);
	}

	public void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
		// A listener set after loading finished gets no call at all.
		if (loading) {
			loadListener.onLoadingChanged(true);
		}
	}

	@Override
	public int getCount() {
		return apps != null ? apps.size() : items.size();
	}

	@Override
	public Object getItem(int position) {
		return apps != null ? apps.get(position) : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows can come from either kind of row, so both branches set visibility every
		// time; a header hides its icon, and a lockable row must show it again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.applist_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.applist_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.applist_item_name);
		ImageView lock = (ImageView) convertView.findViewById(R.id.applist_item_image);
		if (apps != null) {
			ApplicationInfo app = apps.get(position);
			// Label and icon are loaded from the PackageManager on every bind, on the main thread.
			name.setText(app.loadLabel(packageManager));
			icon.setImageDrawable(app.loadIcon(packageManager));
			icon.setVisibility(View.VISIBLE);
			lock.setVisibility(View.GONE);
			return convertView;
		}
		AppItem item = items.get(position);
		name.setText(item.label);
		icon.setImageDrawable(item.icon);
		// The header row has no package, so it shows only its text.
		icon.setVisibility(item.isLockable() ? View.VISIBLE : View.GONE);
		lock.setVisibility(item.isLockable() ? View.VISIBLE : View.GONE);
		lock.setImageResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
		return convertView;
	}

	class AppLoader extends AsyncTask<Void, Void, List<AppItem>> {

		@Override
		protected void onPreExecute() {
			loading = true;
			if (loadListener != null) {
				loadListener.onLoadingChanged(true);
			}
		}

		@Override
		protected List<AppItem> doInBackground(Void... params) {
			// The database is read on the background thread; locked is a list, so each contains
			// check scans it.
			List<String> locked = new AppLockDatabase(context).getLockedApps();
			// ACTION_MAIN with CATEGORY_LAUNCHER matches activities that appear in the launcher.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<AppItem> found = new ArrayList<>();
			HashSet<String> seen = new HashSet<>();
			// Seeding the set leaves this app out; add returns false for a repeat, so a package
			// with several launcher activities appears once, with the label and icon of its first
			// match.
			seen.add(context.getPackageName());
			for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
				String packageName = info.activityInfo.packageName;
				if (seen.add(packageName)) {
					found.add(new AppItem(packageName, info.loadLabel(packageManager).toString(),
							info.loadIcon(packageManager), locked.contains(packageName)));
				}
			}
			// Sorting ignores case, so "camera" sorts before "Clock".
			Collections.sort(found, new Comparator<AppItem>() {
				@Override
				public int compare(AppItem a, AppItem b) {
					return a.label.compareToIgnoreCase(b.label);
				}
			});
			List<AppItem> result = new ArrayList<>();
			// Row order is fixed: header at 0, Wi-Fi at 1, Bluetooth at 2, apps from 3; a null
			// package makes the header unlockable.
			result.add(new AppItem(null, "Tap an item to lock or unlock it", null, false));
			// "com.wifi" and "com.bt" are keys kept in the same table as real package names.
			result.add(new AppItem("com.wifi", "Wi-Fi", context.getResources().getDrawable(R.drawable.wifi),
					locked.contains("com.wifi")));
			result.add(new AppItem("com.bt", "Bluetooth", context.getResources().getDrawable(R.drawable.bluetooth),
					locked.contains("com.bt")));
			result.addAll(found);
			return result;
		}

		@Override
		protected void onPostExecute(List<AppItem> result) {
			// The list is swapped in one step on the main thread before notifyDataSetChanged, so
			// the list view never sees a half-built list.
			items = result;
			loading = false;
			notifyDataSetChanged();
			if (loadListener != null) {
				loadListener.onLoadingChanged(false);
				loadListener.onAppsLoaded();
			}
		}
	}
}
