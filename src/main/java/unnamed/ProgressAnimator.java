/*
 * Animates a float linearly from startValue to endValue over duration milliseconds. It re-posts a
 * Runnable on a Handler about every millisecond and notifies listeners on start, on each update
 * and at the end. A non-null handler field marks a run in progress, and the tick loop clears it
 * when time is up.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

public class ProgressAnimator {

	private final float startValue;
	private final float endValue;
	private final long duration;

	private float progress;
	private long startTime;
	private Handler handler;
	private List<Listener> listeners;

	public ProgressAnimator(float startValue, float endValue, long duration) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.duration = duration;
	}

	public float getStartValue() {
		return startValue;
	}

	public void start() {
		// Ignores start while a run is active. Once onEnd has fired the handler is null, so start
		// can run again.
		if (handler == null) {
			notifyStart();
			startTime = System.currentTimeMillis();
			// The Handler binds to the looper of the thread calling start, so ticks and listener
			// calls run there.
			handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					final Handler handler = ProgressAnimator.this.handler;
					if (handler != null) {
						final long currentTime = System.currentTimeMillis();
						final long delta = currentTime - startTime;
						if (delta > duration) {
							ProgressAnimator.this.handler = null;
							notifyEnd();
						} else {
							float range = endValue - startValue;
							// Linear interpolation: start 0, end 100, duration 1000 and delta 250
							// give an offset of 0.25 and progress 25. A zero duration jumps
							// straight to endValue.
							float offset = (duration > 0) ? ((float) delta / duration) : 1.0f;
							progress = startValue + range * offset;
							notifyUpdate();
							handler.postDelayed(this, 1);
						}
					}
				}
			});
		}
	}

	public void addListener(Listener listener) {
		if (listeners == null) {
			listeners = ListFactory.newArrayList();
		}
		listeners.add(listener);
	}

	protected void notifyStart() {
		final List<Listener> list = listeners;
		if (list != null) {
			for (Listener listener : list) {
				listener.onStart(this);
			}
		}
	}

	protected void notifyUpdate() {
		final List<Listener> list = listeners;
		if (list != null) {
			for (Listener listener : list) {
				listener.onUpdate(this);
			}
		}
	}

	protected void notifyEnd() {
		final List<Listener> list = listeners;
		if (list != null) {
			for (Listener listener : list) {
				listener.onEnd(this);
			}
		}
	}

	public static class ListenerAdapter implements Listener {

		@Override
		public void onStart(ProgressAnimator animation) {
		}

		@Override
		public void onEnd(ProgressAnimator animation) {
		}

		@Override
		public void onUpdate(ProgressAnimator animation) {
		}

	}

	public interface Listener {
		void onStart(ProgressAnimator animation);
		void onUpdate(ProgressAnimator animation);
		void onEnd(ProgressAnimator animation);
	}

}
