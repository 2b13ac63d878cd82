// Stand-in for the mobile ads SDK's ad listener; the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
