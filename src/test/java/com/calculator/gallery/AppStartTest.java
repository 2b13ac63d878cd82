/*
 * Launches CalculatorActivity with the same MAIN/LAUNCHER intent a home screen sends. It checks
 * the first-run hand-off and that the display and keys are shown, then renders the whole window
 * into a bitmap and writes it out as a PNG.
 */
package com.calculator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the launcher as the app is started and saves what its screen shows to
 * target/calculator.png (README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void launcherShowsCalculatorAndAsksForPasswordOnFirstRun() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.applock.tools.hide.photo.video.gallerylock", CalculatorActivity.class.getName());
		CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class, launch).setup().get();

		// With fresh preferences the calculator at once starts StartSetPasswordActivity, while its
		// own display and keys stay shown.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartSetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.findViewById(R.id.ans_edittext).isShown());
		assertTrue(activity.findViewById(R.id.equal_btn).isShown());

		View screen = activity.getWindow().getDecorView();
		// At w360dp-h640dp and xhdpi (density 2) the display is 720 by 1280 pixels. Measuring and
		// laying out the decor view at exactly that size makes draw cover the full window.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The screenshot.dir system property overrides the folder, which is target by default.
		// mkdirs creates it if needed, and the PNG format ignores the quality of 100.
		File png = new File(System.getProperty("screenshot.dir", "target"), "calculator.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
