/*
 * Static state shared across the app: the album activities write the screen size here in onCreate,
 * and the int constants tag the kinds of vault entries.
 */
package unnamed;

/**
 * Shared paths, screen size and vault entry types.
 */
public class AdConfig {

	/** Folder of the vault being browsed. */
	public static String rootPath;
	/** Where restored (unhidden) files go. */
	public static String restorePath;
	/** The vault: files/locker1762. */
	public static String lockerPath;
	public static String lockerCopyPath;

	/**
	 * Pixels in the orientation current when the album activities last wrote them.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Starts as true; nothing in this class changes it.
	 */
	public static boolean adsEnabled = true;

	/** Entry types of the vault list; FileListAdapter picks the icon by them. */
	public static final int folderType = 0;
	public static final int imageType = 1;
	public static final int videoType = 2;
	public static final int noteType = 3;
}
