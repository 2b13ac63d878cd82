package unnamed;

public class MediaItem {

	public String path;
	public boolean album;
	public String name;
	public boolean hasOverlay;
	public boolean selected;

	public MediaItem(String path, boolean album, String name, boolean overlay) {
		super();
		this.path = path;
		this.album = album;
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
