/*
 * Holds one gallery entry for the adapters: a file or folder with a path, a display name and an
 * overlay flag, plus a mutable selection flag that the check controls write.
 */
package unnamed;

public class MediaItem {

	public String path;
	public boolean isFile;
	public String name;
	public boolean hasOverlay;
	public boolean selected;

	public MediaItem(String path, boolean isFile, String name, boolean overlay) {
		super();
		this.path = path;
		this.isFile = isFile;
		this.name = name;
		this.hasOverlay = overlay;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
