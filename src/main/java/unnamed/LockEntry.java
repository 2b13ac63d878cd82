/*
 * Plain data holder for one lockable item: its path, display name, file and media flags, a type
 * code, and a selection flag.
 */
package unnamed;

public class LockEntry {

	public String path;
	public String name;
	public boolean isFile;
	public boolean isMedia;
	/**
	 * The constructor does not set this, so new entries start unselected.
	 */
	public boolean selected;
	public int type;

	public LockEntry(String path, boolean isFile, String name,
			boolean isMedia, int type) {
		this.path = path;
		this.isFile = isFile;
		this.name = name;
		this.isMedia = isMedia;
		this.type = type;

	}
	public void setSelected(boolean selected) {
		this.selected = selected;

	}
	public boolean isSelected() {
		return this.selected;

	}

}
