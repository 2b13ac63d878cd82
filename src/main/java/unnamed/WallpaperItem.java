/*
 * Plain holder whose public fields are filled by the constructor and read directly, for example by
 * WallpaperAdapter when it picks what to load.
 */
package unnamed;

/**
 * A lock background offered in BackGroundsActivity. A local item can be decoded from path
 * (a file or an android_asset URI); a thumbPath, when set, is shown in the grid instead.
 */
public class WallpaperItem {

	public String path;
	public String thumbPath;
	public boolean isLocal;

	public WallpaperItem(String path, String thumbPath, boolean isLocal) {
		this.path = path;
		this.thumbPath = thumbPath;
		this.isLocal = isLocal;
	}
}
