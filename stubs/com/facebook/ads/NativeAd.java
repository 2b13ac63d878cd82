// Stand-in for the Facebook Audience Network SDK's NativeAd: loads nothing and calls no listener.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Does nothing, so the listener is never called, whereas the SDK loads an ad.
	 */
	public void loadAd() {
	}

	public void destroy() {
	}
}
