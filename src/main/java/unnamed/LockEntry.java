package unnamed;

public class LockEntry {

	public String label;
	public String packageName;
	public boolean enabled;
	public boolean hidden;
	public boolean selected;
	public int position;

	public LockEntry(String label, boolean enabled, String packageName,
			boolean hidden, int position) {
		this.label = label;
		this.enabled = enabled;
		this.packageName = packageName;
		this.hidden = hidden;
		this.position = position;

	}
	public void setSelected(boolean selected) {
		this.selected = selected;

	}
	public boolean isSelected() {
		return this.selected;

	}

}
