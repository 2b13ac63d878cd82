// Stand-in for the mobile ads SDK's interstitial ad: loads nothing, never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Sets the listener; it is never called. */
	public void setAdListener(AdListener listener) {
	}

	/** Loads an ad: nothing is loaded. */
	public void loadAd(AdRequest request) {
	}

	/** Whether an ad is loaded: never. */
	public boolean isLoaded() {
		return false;
	}

	/** Shows the ad: nothing to show. */
	public void show() {
	}
}
