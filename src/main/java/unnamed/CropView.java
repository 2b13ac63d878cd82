/*
 * Keeps two rectangles in view coordinates: imageRect where the bitmap is drawn, and cropRect,
 * which is kept inside it. resetFrame rebuilds both whenever the bitmap, the ratio or the view
 * size changes, so any user adjustment is lost. On touch, ACTION_DOWN picks a drag mode,
 * ACTION_MOVE calls moveFrame or resizeFrame, and UP or CANCEL clears the mode. onDraw and
 * getCroppedImage both need a bitmap to have been set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop frame over it. Dragging inside the frame moves
 * it; dragging a corner resizes it (keeping the aspect ratio when it is fixed). getCroppedImage
 * returns the framed part of the bitmap at the bitmap's own resolution.
 */
public class CropView extends View {

	Bitmap bitmap;
	/**
	 * Used only while fixedAspectRatio is on; the default is 1:1.
	 */
	int aspectX = 1, aspectY = 1;
	boolean fixedAspectRatio;

	/**
	 * Stays empty until the view has a size and a bitmap, which getCroppedImage checks.
	 */
	RectF imageRect = new RectF();
	RectF cropRect = new RectF();
	Paint shadePaint = new Paint();
	Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * handleSize is how near a corner a touch must land (24 dp), and a third of it is the radius
	 * of the drawn handle; minSize is the smallest side a resize allows (48 dp).
	 */
	float handleSize, minSize;
	// -1 while nothing is dragged, 4 when the frame is moved, 0..3 for the corner being dragged
	// (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left).
	int dragMode = -1;
	float lastX, lastY;

	public CropView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		handleSize = 24 * density;
		minSize = 48 * density;
		// An alpha of 160 of 255 gives a dark shade that still shows the image.
		shadePaint.setColor(Color.argb(160, 0, 0, 0));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetFrame();
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		resetFrame();
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		resetFrame();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetFrame();
	}

	/**
	 * Fits the bitmap into the view and puts the largest frame of the aspect ratio in its middle.
	 */
	void resetFrame() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		// A 1080×1500 view with a 2000×1000 bitmap: the scale is min(0.54, 1.5) = 0.54, giving
		// 1080×540 centred at top (1500 − 540) / 2 = 480.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		cropRect.set(largestFrame(imageRect));
		invalidate();
	}

	RectF largestFrame(RectF bounds) {
		if (!fixedAspectRatio)
			return new RectF(bounds);
		// Bounds of 1080×540 at 16:9 give h = 607.5, which is too tall, so h becomes 540 and w
		// 960, centred; without a fixed ratio the frame is the whole bounds.
		float w = bounds.width(), h = w * aspectY / aspectX;
		if (h > bounds.height()) {
			h = bounds.height();
			w = h * aspectX / aspectY;
		}
		return new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		// The top and bottom bands span the full width and the side bands only the frame's height,
		// so no area is shaded twice.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect, framePaint);
		float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
		float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
		for (int i = 0; i < 4; i++)
			canvas.drawCircle(xs[i], ys[i], handleSize / 3, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragMode = -1;
				// Corners are tried 0 to 3 before the inside test, so a touch near a corner
				// resizes even inside the frame; on a small frame the first corner in range wins.
				float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
				float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
				for (int i = 0; i < 4; i++) {
					if (Math.abs(x - xs[i]) <= handleSize && Math.abs(y - ys[i]) <= handleSize) {
						dragMode = i;
						break;
					}
				}
				if (dragMode < 0 && cropRect.contains(x, y))
					dragMode = 4;
				lastX = x;
				lastY = y;
				// A touch outside the frame returns false, so no MOVE events follow for it.
				return dragMode >= 0;
			case MotionEvent.ACTION_MOVE:
				if (dragMode == 4)
					moveFrame(x - lastX, y - lastY);
				else if (dragMode >= 0)
					resizeFrame(x, y);
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragMode = -1;
				return true;
		}
		return false;
	}

	void moveFrame(float dx, float dy) {
		// dx is held between the gaps to the image's left and right edges, so with 10 px to spare
		// a drag of −30 moves only −10 and the frame's size never changes.
		dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
		dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
		cropRect.offset(dx, dy);
	}

	/**
	 * Moves the dragged corner to (x, y) while the opposite corner stays put.
	 */
	void resizeFrame(float x, float y) {
		// Corner index to sides: 0 is left-top, 1 right-top, 2 right-bottom, 3 left-bottom; the
		// opposite corner is the anchor.
		boolean left = dragMode == 0 || dragMode == 3, top = dragMode == 0 || dragMode == 1;
		float anchorX = left ? cropRect.right : cropRect.left;
		float anchorY = top ? cropRect.bottom : cropRect.top;
		// The room from the anchor to the image edge on the dragged side caps the frame.
		float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
		float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
		// The distance is taken as absolute, so dragging past the anchor does not flip the frame;
		// when maxW is below minSize, min wins and w is maxW.
		float w = Math.min(maxW, Math.max(minSize, Math.abs(x - anchorX)));
		float h = Math.min(maxH, Math.max(minSize, Math.abs(y - anchorY)));
		if (fixedAspectRatio) {
			// At 4:3, w = 400 gives h = 300; if maxH is 240, h becomes 240 and w becomes 320.
			h = w * aspectY / aspectX;
			if (h > maxH) {
				h = maxH;
				w = h * aspectX / aspectY;
			}
		}
		cropRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
				left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
	}

	/**
	 * The framed part of the bitmap. Before the view has been laid out, the frame is the largest
	 * one of the aspect ratio in the middle of the bitmap.
	 */
	public Bitmap getCroppedImage() {
		RectF frame;
		if (imageRect.isEmpty()) {
			frame = largestFrame(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		} else {
			// Bitmap pixels per view pixel, the same on both axes because the fit kept the ratio;
			// 2000 / 1080 ≈ 1.852.
			float scale = bitmap.getWidth() / imageRect.width();
			frame = new RectF((cropRect.left - imageRect.left) * scale, (cropRect.top - imageRect.top) * scale,
					(cropRect.right - imageRect.left) * scale, (cropRect.bottom - imageRect.top) * scale);
		}
		int x = Math.max(0, Math.round(frame.left)), y = Math.max(0, Math.round(frame.top));
		// Width and height are at least 1 and are cut at the bitmap's edge, so rounding up at the
		// far side does not run past it.
		int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(frame.width())));
		int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(frame.height())));
		if (fixedAspectRatio) {
			// Rounding must not bend the ratio: the height follows the width, or the width the
			// height where the bitmap ends.
			int fitH = Math.round((float) w * aspectY / aspectX);
			// At 4:3 with w = 1000, fitH is 750; if only 740 rows remain below y, h keeps its
			// clamped value and w becomes round(h × 4 / 3), for example 987 when h is 740.
			if (fitH <= bitmap.getHeight() - y)
				h = Math.max(1, fitH);
			else
				w = Math.max(1, Math.round((float) h * aspectX / aspectY));
		}
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}
}
