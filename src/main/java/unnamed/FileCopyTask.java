/*
 * Copies one picture off the main thread with an AsyncTask. doInBackground opens the source from
 * the app's assets when the path carries the asset prefix, or from the file system otherwise, and
 * streams it into the BackGround folder; a file there with the same name is overwritten.
 * onPostExecute then runs on the main thread and calls onCopied or onCopyFailed depending on the
 * returned Boolean.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a background picture (a file or an android_asset URI) into files/BackGround under its
 * own file name, then tells the listener on the main thread.
 */
public class FileCopyTask {

	public interface CopyListener {
		void onCopied();

		void onCopyFailed();
	}

	Activity activity;
	CopyListener listener;

	public FileCopyTask(Activity activity, CopyListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void copy(final String path) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				String assetPrefix = "file:///android_asset/";
				File dir = new File(activity.getFilesDir(), "BackGround");
				// The result is not checked; mkdirs also returns false when the folder already
				// exists.
				dir.mkdirs();
				try {
					InputStream in = path.startsWith(assetPrefix)
							? activity.getAssets().open(path.substring(assetPrefix.length()))
							: new FileInputStream(path);
					OutputStream out = new FileOutputStream(new File(dir, new File(path).getName()));
					byte[] buffer = new byte[8192];
					int read;
					// read returns -1 at the end of the stream, so "> 0" ends the loop; any
					// exception above lands in the catch and reports false.
					while ((read = in.read(buffer)) > 0)
						out.write(buffer, 0, read);
					in.close();
					out.close();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean copied) {
				if (copied)
					listener.onCopied();
				else
					listener.onCopyFailed();
			}
		}.execute();
	}
}
