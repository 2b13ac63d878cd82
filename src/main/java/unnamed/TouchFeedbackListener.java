/*
 * Gives visual press feedback from the masked action: down sets 60% opacity and 90% scale, and up
 * or cancel restores both to 1.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims and shrinks a key while it is pressed. The touch is not consumed, so the key's click
 * listener still runs.
 */
public class TouchFeedbackListener implements View.OnTouchListener {

	public TouchFeedbackListener(Context context) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			v.setScaleX(0.9f);
			v.setScaleY(0.9f);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like up, so the key is restored when a parent takes over the gesture
		// or the touch is cancelled.
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1f);
			v.setScaleX(1f);
			v.setScaleY(1f);
			break;
		}
		return false;
	}
}
