/*
 * Checks lock-screen extras under Robolectric: picking and cropping a custom background, showing
 * it behind the PIN screen, the fake-crash cover with its swipe trial, the intruder photo list,
 * and the intruder settings. Tests read and write the app's default SharedPreferences and files
 * directory. AsyncTask work runs inline unless a test swaps the executor. Screens are chained by
 * reading the intent one activity started and building the next from it, with results handed back
 * through receiveResult.
 */
package com.calculator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import calculator.applock.AppLockActivity;
import calculator.applock.BackGroundsActivity;
import secret.applock.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.IntruderRecorder;

@RunWith(RobolectricTestRunner.class)
public class LockExtrasTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Runs AsyncTask background work right away on the calling thread, so loads finish before
        // the next assertion; a test that needs a pending load overrides this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a solid red JPEG of w by h pixels into the files directory and returns it. A name
     * with a folder needs that folder to exist first, as the Glide test arranges.
     */
    private File picture(String name, int w, int h) throws Exception {
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    @Test
    public void galleryPickIsCroppedToA5to8LockBackground() throws Exception {
        BackGroundsActivity bg = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        bg.findViewById(R.id.rlBtnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with a file Uri makes the background screen start the crop screen,
        // which is read with getNextStartedActivity.
        shadowOf(bg).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("pick.jpg", 300, 300))));
        Intent intent = shadowOf(bg).getNextStartedActivity();
        // Background work is dropped, so this crop screen never gets its picture and save must
        // leave it open.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // save before the picture has loaded
        CropBgActivity early = Robolectric.buildActivity(CropBgActivity.class, intent).setup().get();
        shadowOf(early).clickMenuItem(R.id.action_save);
        assertFalse(early.isFinishing());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CropBgActivity a = Robolectric.buildActivity(CropBgActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // drag the frame's bottom-right corner in to 3/4 of the frame's size
        View crop = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
        // side is the height of the largest 5:8 frame centred in the view. So x is the frame's
        // right edge (centre plus 5/16 of side, half its 5/8 width) and y its bottom edge (centre
        // plus side/2).
        float side = Math.min(crop.getWidth(), crop.getHeight()), x = crop.getWidth() / 2f + side * 5 / 16, y = (crop.getHeight() + side) / 2;
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving in by a quarter of the frame's width (5/32 of side) and a quarter of its height
        // (side/4) shrinks the frame to 3/4 and keeps it at 5:8.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - side * 5 / 32, y - side / 4, 0));
        shadowOf(a).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Bounds-only decoding reads the saved lock_bg.jpg's size without loading pixels.
        BitmapFactory.decodeFile(new File(app.getFilesDir(), "lock_bg.jpg").getPath(), o);
        assertTrue(Math.abs(o.outHeight - 225) <= 3); // 3/4 of the largest 5:8 frame of the 300x300 picture
        // Allowing |8w − 5h| up to 8 is about one pixel of width: for a 225-high result the ideal
        // width is 140.6, so 140 (diff 5) and 141 (diff 3) both pass.
        assertTrue(Math.abs(o.outWidth * 8 - o.outHeight * 5) <= 8);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Passing the crop screen's OK back to the background screen finishes it.
        shadowOf(bg).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(bg.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Glide's centre crop draws on a canvas
    public void chosenBackgroundIsThePinScreensBackground() throws Exception {
        new File(app.getFilesDir(), "BackGround").mkdirs();
        // The picture is 40 by 64, already 5:8, so a centre crop keeps it solid red.
        picture("BackGround/red.jpg", 40, 64);
        BackGroundsActivity bg = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        ((GridView) bg.findViewById(R.id.gridView1)).performItemClick(null, 4, 0); // after the 4 bundled ones
        ShadowLooper.idleMainLooper();

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("wifiLock", true)).setup().get();
        ImageView view = (ImageView) lock.findViewById(R.id.imageView5);
        // Polls up to 500 times, sleeping 10 ms and idling the looper 10 ms each time, so it waits
        // about 5 seconds at most for the ColorDrawable placeholder to be replaced.
        for (int i = 0; i < 500 && view.getDrawable() instanceof ColorDrawable; i++) {
            Thread.sleep(10); // Glide decodes on its own threads
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1); // cross-fade
        Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
        // The centre pixel is checked with slack because JPEG compression shifts the exact red.
        int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Color.red(colour) > 200 && Color.green(colour) < 60 && Color.blue(colour) < 60);
    }

    /**
     * Sends one touch at x with y fixed at 10 and event time zero; a down then an up form a
     * horizontal swipe.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void fakeCoverIsOnAfterTheSwipeTrial() {
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        // The second cover icon opens the trial for a result instead of turning the cover on at
        // once.
        cover.findViewById(R.id.flIcon1).performClick();
        ShadowActivity.IntentForResult trialIntent = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(CoverTrialActivity.class.getName(), trialIntent.intent.getComponent().getClassName());

        CoverTrialActivity trial = Robolectric.buildActivity(CoverTrialActivity.class).setup().get();
        // Idling lets the trial screen lay out, so the button's width is known.
        ShadowLooper.idleMainLooper();
        Button button = (Button) trial.findViewById(R.id.button1);
        int width = button.getWidth();
        assertTrue(width > 0);
        button.performClick();
        assertEquals("Swipe from left to right on button.", ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_DOWN, 1);
        // A 40% swipe is too short and a 46% one finishes the trial. For a 200 px button that is
        // 80 against 92 px, so the threshold lies between them.
        touch(button, MotionEvent.ACTION_UP, 1 + width * 40 / 100);
        assertFalse(trial.isFinishing());
        touch(button, MotionEvent.ACTION_DOWN, 1);
        touch(button, MotionEvent.ACTION_UP, 1 + width * 46 / 100);
        assertTrue(trial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trial).getResultCode());

        // An OK result stores isFakeCover as true and shows the tick on the chosen icon.
        shadowOf(cover).receiveResult(trialIntent.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isFakeCover", false));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ivTick1).getVisibility());

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("wifiLock", true)).setup().get();
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        lock.getWindow().getDecorView().findViewsWithText(found, "Unfortunately, Wifi has stopped", View.FIND_VIEWS_WITH_TEXT);
        // The fake crash message sits two levels below the stub view that holds it and its button.
        View stub = (View) found.get(0).getParent().getParent();
        View ok = stub.findViewById(R.id.button1);
        touch(ok, MotionEvent.ACTION_DOWN, 1);
        // Swipes across the whole button, or 200 px if that is more, which must hide the stub.
        touch(ok, MotionEvent.ACTION_UP, 1 + Math.max(ok.getWidth(), 200));
        assertEquals(View.GONE, stub.getVisibility());
        // The pattern screen, opened in compare mode with isFromLock and btLock, must show the
        // Bluetooth version of the cover.
        LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class, new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                null, app, LockPatternActivity.class).putExtra("isFromLock", true).putExtra("btLock", true)).setup().get();
        found.clear();
        pattern.getWindow().getDecorView().findViewsWithText(found, "Unfortunately, Bluetooth has stopped", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        // Tapping the first icon turns the cover off again.
        cover.findViewById(R.id.flIcon0).performClick();
        assertFalse(prefs.getBoolean("isFakeCover", true));
    }

    /**
     * Measures and lays out the list at a fixed 320 by 800 on every call, so the RecyclerView
     * binds holders for its current data. Without a layout, findViewHolderForAdapterPosition finds
     * no holder. After a delete, the next call shows the rows in their new places.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void intrudersNewestFirstDeleteAndEmptyView() throws Exception {
        File older = picture("old.jpg", 20, 30), newer = picture("new.jpg", 20, 30);
        IntruderRecorder recorder = new IntruderRecorder(app);
        // Two recordings that differ in time and app label; the second has the later time.
        recorder.record(older.getPath(), "2024-01-01 09_15_00", "Old App");
        recorder.record(newer.getPath(), "2024-01-02 21_30_05", "New App");

        AppIntruderActivity a = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        View demo = a.findViewById(R.id.llDemo);
        // The demo view stays hidden while the list has entries.
        assertEquals(View.GONE, demo.getVisibility());
        assertEquals("New App", text(row(list, 0), R.id.tvIntruderApp));
        // The underscores in the recorded time are shown as colons.
        assertEquals("2024-01-02 21:30:05", text(row(list, 0), R.id.tvIntruderTime));
        assertEquals("Old App", text(row(list, 1), R.id.tvIntruderApp));

        // Deleting the top row removes its picture file, drops it from the adapter, and drops it
        // from what a fresh recorder loads.
        row(list, 0).findViewById(R.id.btnIntruderDelete).performClick();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new IntruderRecorder(app).loadIntruders().size());
        row(list, 0).findViewById(R.id.btnIntruderDelete).performClick();
        assertFalse(older.exists());
        // Once the last row is deleted the demo view shows again.
        assertEquals(View.VISIBLE, demo.getVisibility());

        // The settings menu item opens the intruder settings screen.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(IntruderSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intruderSettingsDefaultAndSave() {
        IntruderSettingActivity a = Robolectric.buildActivity(IntruderSettingActivity.class).setup().get();
        // Defaults with nothing stored: selfie on, mute switch off, one try.
        assertTrue(((SwitchCompat) a.findViewById(R.id.swSelfie)).isChecked());
        assertFalse(((SwitchCompat) a.findViewById(R.id.swMute)).isChecked()); // lock screens mute only when isMute is false
        assertTrue(((RadioButton) a.findViewById(R.id.rbTry1)).isChecked());

        a.findViewById(R.id.rlSelfie).performClick();
        // Each row click toggles its switch. isMute is stored as the opposite of the mute switch,
        // so a checked switch stores false.
        a.findViewById(R.id.rlMute).performClick();
        a.findViewById(R.id.rbTry3).performClick();
        assertFalse(prefs.getBoolean("isSelfie", true));
        assertTrue(((SwitchCompat) a.findViewById(R.id.swMute)).isChecked());
        assertFalse(prefs.getBoolean("isMute", true));
        // Choosing the third radio button stores tryCount as 3.
        assertEquals(3, prefs.getInt("tryCount", 1));

        // A second screen built from scratch reads the stored values back into its switches and
        // radio buttons.
        IntruderSettingActivity again = Robolectric.buildActivity(IntruderSettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.swSelfie)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbTry3)).isChecked());
    }
}
