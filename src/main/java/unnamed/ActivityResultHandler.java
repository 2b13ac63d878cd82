/*
 * Declares one method that takes an activity result's request code, result code and Intent and
 * returns a boolean.
 */
package unnamed;

import android.content.Intent;

public interface ActivityResultHandler {
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
