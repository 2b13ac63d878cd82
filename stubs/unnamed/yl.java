// Stand-in for the AdMob SDK's ad listener (obfuscated name yl); the stand-in ads never call it.
package unnamed;

public abstract class yl {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
