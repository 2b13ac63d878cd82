/*
 * A plain value holder that IntruderRecorder fills from its rows and IntruderAdapter shows.
 */
package unnamed;

/**
 * One intruder selfie: the picture's path, when it was taken and the app that was being opened.
 */
public class IntruderItem {

	public String path;
	public String time;
	public String appName;

	public IntruderItem(String path, String time, String appName) {
		this.path = path;
		this.time = time;
		this.appName = appName;
	}
}
