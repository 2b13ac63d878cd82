// Stand-in for the AdMob SDK's banner view (obfuscated name yp): an empty view that loads nothing.
package unnamed;

import android.content.Context;
import android.view.View;

public class yp extends View {
	public yp(Context context) {
		super(context);
	}

	/** No ad is shown, so the view takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(yo size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Loads an ad: nothing is loaded. */
	public void a(yn request) {
	}
}
