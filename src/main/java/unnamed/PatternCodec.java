/*
 * The result of encrypt is what gets saved, and decrypt must rebuild the same cells from it when
 * given the same Context.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import secret.applock.lockpattern.LockPatternView;

/**
 * Turns a pattern into the characters that are stored, and back. Without one,
 * LockPatternActivity stores the {@link PatternUtils#hash(List)} of a pattern.
 */
public interface PatternCodec {

	char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

	List<LockPatternView.Cell> decrypt(Context context, char[] encrypted);
}
