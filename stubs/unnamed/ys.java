// Stand-in for the AdMob SDK's interstitial ad (obfuscated name ys): loads nothing, never shows.
package unnamed;

import android.content.Context;

public class ys {
	public ys(Context context) {
	}

	/** Sets the ad unit id. */
	public void a(String adUnitId) {
	}

	/** Sets the listener; it is never called. */
	public void a(yl listener) {
	}

	/** Loads an ad: nothing is loaded. */
	public void a(yn request) {
	}

	/** Whether an ad is loaded: never. */
	public boolean a_3() {
		return false;
	}

	/** Shows the ad: nothing to show. */
	public void a() {
	}
}
