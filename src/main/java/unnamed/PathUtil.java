/*
 * Decides at class load which separator is not native. On Windows, detected by a backslash
 * separator, it is '/'; elsewhere it is '\\'.
 */
package unnamed;

import java.io.File;

public class PathUtil {

	public static final String CURRENT_DIR = Character.toString('.');

	private static final char SEPARATOR_CHAR = File.separatorChar;

	private static char otherSeparator;

	static {
		if (isWindows()) {
			otherSeparator = '/';
		} else {
			otherSeparator = '\\';
		}
	}

	static boolean isWindows() {
		return SEPARATOR_CHAR == '\\';
	}

}
