package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * An image view target that hands the loaded bitmap to onBitmapLoaded.
 */
public class BitmapTarget extends BitmapImageViewTarget {

	public BitmapTarget(ImageView view) {
		super(view);
	}

	@Override
	protected void setResource(Bitmap resource) {
		onBitmapLoaded(resource);
	}

	protected void onBitmapLoaded(Bitmap bitmap) {
		getView().setImageBitmap(bitmap);
	}
}
