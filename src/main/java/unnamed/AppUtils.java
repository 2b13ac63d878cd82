/*
 * Static helpers and shared state. Theme and night-mode values come from the default
 * SharedPreferences into static fields that the view helpers then use. Bitmaps are decoded in two
 * passes, the first for size only and the second scaled down by calculateInSampleSize. Further
 * helpers query device state, find the app in front from usage events, launch a package and check
 * whether WindowChangeDetectingService is an enabled accessibility service.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import calculator.applock.WindowChangeDetectingService;

public class AppUtils {

	public static Typeface typeface;
	public static Typeface appTypeface;
	/** The "isNightMode" setting as last applied. */
	public static boolean nightMode;
	/**
	 * The "CalcColor" preference, defaulting to the toolbar_color resource; set by applyTheme.
	 */
	public static int themeColor;
	public static int screenWidth;
	public static int screenHeight;

	/** Broadcasts that start and stop the app lock. */
	public static final String startLockAction = "com.applock.tools.hide.photo.video.gallerylock.START_LOCK";
	public static final String stopLockAction = "com.applock.tools.hide.photo.video.gallerylock.STOP_LOCK";

	/** Usage events older than this are not searched for the app in front. */
	private static final long FOREGROUND_WINDOW = 60 * 60 * 1000;

	/** Takes the saved night mode and calculator colour as the current theme. */
	public static void applyTheme(Context context, boolean isNightMode) {
		// Takes night mode from the caller, while the applyNightMode overloads read it from
		// preferences.
		nightMode = isNightMode;
		themeColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("CalcColor",
				context.getResources().getColor(R.color.toolbar_color));
	}

	/** Shows the night mode overlay when the "isNightMode" setting is on, hides it otherwise. */
	public static void applyNightMode(View nightModeView) {
		// A null view leaves both the overlay and nightMode untouched.
		if (nightModeView == null)
			return;
		nightMode = PreferenceManager.getDefaultSharedPreferences(nightModeView.getContext())
				.getBoolean("isNightMode", false);
		// Alpha goes back to 1 because resetNightView may have left it at 0 for a fade.
		nightModeView.setAlpha(1.0f);
		nightModeView.setVisibility(nightMode ? View.VISIBLE : View.GONE);
	}

	/** Applies night mode to the activity's overlay and leaves the saved state in nightMode. */
	public static void applyNightMode(Activity activity) {
		// Read here as well, so nightMode is updated even when the layout has no viewNightMode
		// view and the View overload returns early.
		nightMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNightMode", false);
		applyNightMode(activity.findViewById(R.id.viewNightMode));
	}

	/** Makes the overlay ready to fade in or out: visible, opaque only while night mode is on. */
	public static void resetNightView(View nightModeView) {
		// Needs a non-null view; unlike applyNightMode it does not check.
		nightModeView.setVisibility(View.VISIBLE);
		nightModeView.setAlpha(nightMode ? 1.0f : 0.0f);
	}

	/** A text size (sp) grown with the screen width: size at 180 dp. */
	public static float scaledSize(float size, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A 1080 px wide screen at density 3 is 360 dp, so a size of 14 becomes 14 × 360 / 180 =
		// 28.
		return size * (metrics.widthPixels / metrics.density) / 180f;
	}

	public static float dpToPx(int dp, Context context) {
		// 16 dp at density 2.625 gives 42.0 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static Bitmap loadAssetBitmap(Context context, String assetPath, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode fills only outWidth and outHeight; the asset is opened a second
			// time because the first stream has already been read.
			options.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// A missing asset ends here as null; a decode failure also gives null, from
			// decodeStream.
			return null;
		}
	}

	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// On a missing or unreadable file, both decodes fail; the size stays unknown, the sample
		// stays 1 and null is returned.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// 4000×3000 asked for 1000×750: halves are 2000×1500, the sample doubles to 2 and then 4
		// while both quotients stay at or above the request, and stops at 8; 4 decodes to
		// 1000×750.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** Tells the media scanner about a file that was restored to shared storage. */
	public static void scanMedia(Context context, File file, String mimeType) {
		// With a null callback, nothing reports when the scan finishes.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { mimeType }, null);
	}

	public static boolean isScreenOn(PowerManager powerManager) {
		return powerManager.isInteractive();
	}

	public static boolean isCallActive(TelephonyManager telephonyManager) {
		// Both ringing and off-hook count as a call.
		return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * The package of the app in front: the last one moved to the foreground in the recent usage
	 * events (needs usage access). Without such an event, this app's package while its own
	 * process is in front, else "".
	 */
	public static String getForegroundPackage(Context context) {
		UsageStatsManager usageStatsManager = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Without usage access the query gives no events, or null, so the loop does nothing and
		// the fallback runs.
		UsageEvents events = usageStatsManager.queryEvents(now - FOREGROUND_WINDOW, now);
		// One Event object is reused and overwritten by each getNextEvent.
		UsageEvents.Event event = new UsageEvents.Event();
		String foregroundPackage = "";
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			// Events are read oldest first, so the last MOVE_TO_FOREGROUND in the window wins.
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
				foregroundPackage = event.getPackageName();
		}
		if (foregroundPackage.isEmpty()) {
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			// getMyMemoryState describes only this process, so the fallback can name only this
			// app.
			ActivityManager.getMyMemoryState(process);
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				foregroundPackage = context.getPackageName();
		}
		return foregroundPackage;
	}

	/** Starts the package's launcher activity in a new task. */
	public static void launchPackage(Context context, PackageManager packageManager, String packageName) {
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		// Packages with no launcher activity get a null intent and nothing is started.
		if (intent != null) {
			// NEW_TASK lets the start work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Whether this app's WindowChangeDetectingService is among the enabled accessibility services. */
	public static boolean isAccessibilityEnabled(Context context) {
		ComponentName service = new ComponentName(context, WindowChangeDetectingService.class);
		String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (enabled == null)
			return false;
		// The setting holds flattened component names separated by ':'; comparing parsed
		// ComponentNames matches both the short "pkg/.Class" form and the full one.
		for (String name : enabled.split(":")) {
			if (service.equals(ComponentName.unflattenFromString(name)))
				return true;
		}
		return false;
	}
}
