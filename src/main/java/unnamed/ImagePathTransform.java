/*
 * Serves as a Glide Key. The signature string is built once in the constructor and feeds both the
 * disk cache key and equals/hashCode, so two instances match only when both the path and the
 * modification time match.
 */
package unnamed;

import android.net.Uri;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Glide signature of an image path (a plain path or a file:// uri). It holds the file's
 * modification time too, so an image saved again under the same path is loaded afresh.
 */
public class ImagePathTransform implements Key {

	private final String signature;

	public ImagePathTransform(String path) {
		String filePath = Uri.parse(path).getPath();
		long modified = filePath == null ? 0 : new File(filePath).lastModified();
		signature = path + "@" + modified;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
		// STRING_CHARSET_NAME is inherited from Key.
		messageDigest.update(signature.getBytes(STRING_CHARSET_NAME));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImagePathTransform && signature.equals(((ImagePathTransform) o).signature);
	}

	@Override
	public int hashCode() {
		return signature.hashCode();
	}
}
