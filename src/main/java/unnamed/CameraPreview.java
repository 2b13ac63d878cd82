/*
 * Registers itself on the given SurfaceView's holder. The preview starts once both a camera and a
 * live surface exist, whichever comes second. It restarts when the surface changes and stops when
 * the surface is destroyed. The camera is never opened or released here; the caller owns it.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera's preview on the given SurfaceView (a picture can only be taken while a
 * preview runs). The view itself draws nothing; it is added to the screen to keep it on.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;
	/**
	 * Tracks the surface's lifetime, so a camera set before the surface exists waits for
	 * surfaceCreated.
	 */
	private boolean surfaceReady;

	public CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		if (surfaceReady) {
			startPreview();
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			// The display must be attached before startPreview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			try {
				// Stopped before binding again because the surface size or format changed; the
				// exception is ignored since the preview may not be running.
				camera.stopPreview();
			} catch (Exception e) {
			}
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays set, so a new surface starts the preview again through surfaceCreated.
		surfaceReady = false;
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
