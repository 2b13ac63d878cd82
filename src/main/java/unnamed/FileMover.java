/*
 * Moves and deletes files with java.io. moveFile tries a rename first; only when that fails does
 * it copy the bytes with FileChannel.transferTo, and then it removes the source, using the
 * recursive deleteFile when a plain delete fails.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileMover {

	/** Moves src to the file dest: a rename, or else a copy followed by deleting src. */
	public static void moveFile(File src, File dest) throws IOException {
		// renameTo returns false, for example, when src and dest are on different file systems;
		// the copy path below then runs.
		if (src.renameTo(dest))
			return;
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dest);
		try {
			FileChannel inChannel = in.getChannel();
			inChannel.transferTo(0, inChannel.size(), out.getChannel());
		} finally {
			in.close();
			out.close();
		}
		if (!src.delete())
			deleteFile(src);
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file, so only folders recurse; the children go first
		// because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		file.delete();
	}
}
