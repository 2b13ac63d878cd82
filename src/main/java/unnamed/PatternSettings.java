/*
 * Reads and writes the lock screen's options in private shared preferences, through static
 * accessors grouped as DisplayPrefs and SecurityPrefs. The numeric getters pass the stored value,
 * or its default, through a resolve method that bounds it, so callers get a usable count even if a
 * bad number was stored. The writers use commit, which writes to disk before returning and so
 * blocks the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the pattern lock screen, kept in their own shared preferences.
 */
public class PatternSettings {

	private static final String PREFS_NAME = "pattern_settings";

	private PatternSettings() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Example: clamp(12, 1, 9) gives 9 and clamp(0, 1, 9) gives 1; this assumes min <= max.
	 */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public static class DisplayPrefs {

		/**
		 * These defaults apply when a key was never written, and they too pass through their
		 * resolve method.
		 */
		private static final int DEFAULT_MIN_WIRED_DOTS = 4;
		private static final int DEFAULT_MAX_RETRIES = 6;
		private static final int DEFAULT_CAPTCHA_WIRED_DOTS = 4;

		private DisplayPrefs() {
		}

		public static boolean isStealthMode(Context context) {
			return prefs(context).getBoolean("stealthMode", false);
		}

		public static void setStealthMode(Context context, boolean value) {
			prefs(context).edit().putBoolean("stealthMode", value).commit();
		}

		/** @return the value within 1..9 dots */
		public static int resolveMinWiredDots(Context context, int value) {
			return clamp(value, 1, 9);
		}

		public static int getMinWiredDots(Context context) {
			return resolveMinWiredDots(context, prefs(context).getInt("minWiredDots", DEFAULT_MIN_WIRED_DOTS));
		}

		/** @return the value, at least 1 */
		public static int resolveMaxRetries(Context context, int value) {
			// A stored 0 or -3 both come back as 1.
			return Math.max(1, value);
		}

		public static int getMaxRetries(Context context) {
			return resolveMaxRetries(context, prefs(context).getInt("maxRetries", DEFAULT_MAX_RETRIES));
		}

		/** @return the value within 1..9 dots */
		public static int resolveCaptchaWiredDots(Context context, int value) {
			return clamp(value, 1, 9);
		}

		public static int getCaptchaWiredDots(Context context) {
			return resolveCaptchaWiredDots(context, prefs(context).getInt("captchaWiredDots", DEFAULT_CAPTCHA_WIRED_DOTS));
		}
	}

	public static class SecurityPrefs {

		private SecurityPrefs() {
		}

		public static boolean isAutoSavePattern(Context context) {
			return prefs(context).getBoolean("autoSavePattern", false);
		}

		public static void setAutoSavePattern(Context context, boolean value) {
			prefs(context).edit().putBoolean("autoSavePattern", value).commit();
		}

		/** @return the saved (hashed or encrypted) pattern, or null */
		public static char[] getPattern(Context context) {
			// null means no pattern has been saved.
			final String pattern = prefs(context).getString("pattern", null);
			return pattern == null ? null : pattern.toCharArray();
		}

		public static void setPattern(Context context, char[] pattern) {
			// Storing null through putString removes the key.
			prefs(context).edit().putString("pattern", pattern == null ? null : new String(pattern)).commit();
		}

		/** @return the class name of the {@link PatternCodec} to use, or null for none */
		public static char[] getEncrypterClass(Context context) {
			// Nothing in this class writes "encrypterClass".
			final String name = prefs(context).getString("encrypterClass", null);
			return name == null ? null : name.toCharArray();
		}
	}
}
