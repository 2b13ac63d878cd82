/*
 * Plain data holder; isLockable depends only on packageName being non-null, which is how the
 * header row is told apart.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One row of the app lock list: an app (or the Wi-Fi or Bluetooth entry) with its lock state. A
 * header row has no package and cannot be locked.
 */
public class AppItem {

	public String packageName;
	public String label;
	public Drawable icon;
	/**
	 * Filled from AppLockDatabase.getLockedApps when the list loads; it is mutable.
	 */
	public boolean locked;

	public AppItem(String packageName, String label, Drawable icon, boolean locked) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
		this.locked = locked;
	}

	public boolean isLockable() {
		return packageName != null;
	}
}
