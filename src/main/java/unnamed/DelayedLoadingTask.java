/*
 * Shows a loading view only when background work outlasts a delay. onPreExecute posts a delayed
 * reveal to a Handler, and completion or cancellation sets the finished flag and hides the view.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

public abstract class DelayedLoadingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final String TAG = DelayedLoadingTask.class.getName();

	private final View view;

	private boolean finished = false;
	private long delayMillis = 500;

	public DelayedLoadingTask(Context context, View view) {
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!finished) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}, getDelayMillis());
	}

	@Override
	protected void onPostExecute(Result result) {
		hideView();
	}

	@Override
	protected void onCancelled() {
		hideView();
		super.onCancelled();
	}

	private void hideView() {
		// Set before hiding so that a reveal still pending sees the task as done and leaves the
		// view gone.
		finished = true;
		view.setVisibility(View.GONE);
	}

	public long getDelayMillis() {
		return delayMillis;
	}
}
