/*
 * Provides a static window-sizing helper; the private constructor prevents instances.
 */
package lockpattern.utils;

import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class UI {

	private UI() {
	}

	/**
	 * A floating (dialog) window is sized to 90% of the screen's shorter side, so
	 * the pattern grid fits; a full screen window is left as it is.
	 */
	public static void adjustWindow(Window window) {
		if (!window.isFloating()) {
			return;
		}
		final DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
		// Multiplying before dividing keeps integer precision. A 1080 by 1920 screen gives a width
		// of 972 px, and the height wraps the content.
		final int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 10;
		window.setLayout(size, WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
