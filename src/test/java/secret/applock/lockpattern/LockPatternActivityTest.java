/*
 * Exercises LockPatternActivity under Robolectric in its create, compare and captcha modes, and
 * through the settings screen that launches it. The tests assert on the info text, the view's
 * display mode, the confirm button, the activity result and the stored pattern hash. Patterns are
 * entered by draw, which sends one touch stroke across the cell centres of the laid-out
 * LockPatternView and then idles the main looper so that posted work settles. Because of the
 * @Before hook, a pattern check has finished by the time draw returns. Tests seed shared
 * preferences and PatternSettings before building an activity, and the compare cases need a stored
 * pattern first.
 */
package secret.applock.lockpattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.MyAppLockService;

import com.calculator.gallery.ResetActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import unnamed.AppLockDatabase;
import unnamed.IntruderRecorder;

import unnamed.PatternUtils;
import unnamed.PatternSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LockPatternActivityTest {

    /**
     * Installed before each test builds its activity, so every check runs synchronously inside the
     * touch dispatch. Without it a check would stay queued, and assertions made right after draw
     * would still see the old state.
     */
    @Before
    public void runTasksInline() {
        // the activity checks patterns in AsyncTasks: run them on the test thread
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private static Activity start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so the view is
        // attached and measured; draw depends on that and asserts a positive width.
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    private static Intent intent(String action) {
        // The explicit component fixes the class, and the action alone tells the activity which
        // mode to run; no data URI is set.
        return new Intent(action, null, RuntimeEnvironment.getApplication(), LockPatternActivity.class);
    }

    /**
     * Builds cells in the given order, the form PatternUtils.hash takes. A test can then compute
     * the hash the activity should store for the same dots.
     */
    private static List<LockPatternView.Cell> cells(int... indices) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int i : indices) list.add(LockPatternView.Cell.of(i));
        return list;
    }

    /** Draws the dots (row * 3 + column) with one finger, as a user does. */
    private static void draw(Activity activity, int... dots) {
        LockPatternView view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        assertTrue("pattern view is laid out", view.getWidth() > 0);
        // Each cell is a third of the view's content area, measured inside the padding.
        float cellW = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellH = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Example: dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1. It is touched 2.5 cell widths
            // right and 1.5 cell heights down from the padded origin, which is that cell's centre.
            x = view.getPaddingLeft() + (dots[i] % 3 + 0.5f) * cellW;
            y = view.getPaddingTop() + (dots[i] / 3 + 0.5f) * cellH;
            // Every event shares one downTime and is spaced 20 ms apart, the first a DOWN and the
            // rest MOVEs, so the view sees a single continuous stroke.
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // The stroke ends where the last dot was touched; with no dots it would end at (0, 0).
        MotionEvent up = MotionEvent.obtain(down, down + dots.length * 20, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        // Flushes anything the view or the activity posted to the main looper in response to the
        // stroke.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LockPatternView.DisplayMode mode(Activity a) {
        return ((LockPatternView) a.findViewById(R.id.alp_42447968_view_lock_pattern)).getDisplayMode();
    }

    private static String info(Activity a) {
        return ((TextView) a.findViewById(R.id.alp_42447968_textview_info)).getText().toString();
    }

    /**
     * A three-dot drawing is refused as too short. The first valid drawing enables Continue, a
     * different redraw is marked wrong, and the matching redraw enables Confirm, which returns the
     * hash and also stores it.
     */
    @Test
    public void createRefusesShortAndDifferentRedrawThenSavesAndReturnsOk() {
        Activity a = start(intent(LockPatternActivity.ACTION_CREATE_PATTERN));
        Button confirm = a.findViewById(R.id.alp_42447968_button_confirm);
        assertEquals(a.getString(R.string.alp_42447968_msg_draw_an_unlock_pattern), info(a));

        draw(a, 0, 1, 2);
        // The plural is looked up with quantity 4 and argument 4, so the minimum is four dots and
        // 0, 1, 2 is one short.
        assertEquals(a.getResources().getQuantityString(R.plurals.alp_42447968_pmsg_connect_x_dots, 4, 4), info(a));
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(a));
        assertFalse(confirm.isEnabled());

        draw(a, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.alp_42447968_msg_pattern_recorded), info(a));
        assertTrue(confirm.isEnabled());
        confirm.performClick(); // Continue
        // After Continue the same button turns into Confirm, and it stays disabled until a second
        // drawing matches the first.
        assertEquals(a.getString(R.string.alp_42447968_cmd_confirm), confirm.getText().toString());
        assertFalse(confirm.isEnabled());

        // Four dots pass the length rule, but the path differs from 0, 1, 2, 5, so the drawing is
        // refused as a mismatch rather than as too short.
        draw(a, 0, 3, 6, 7);
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(a));
        assertFalse(confirm.isEnabled());

        draw(a, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.alp_42447968_msg_your_new_unlock_pattern), info(a));
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        ShadowActivity shadow = shadowOf(a);
        // The expected value is recomputed from the cells instead of being written out, so the
        // test follows whatever PatternUtils.hash produces.
        char[] saved = PatternUtils.hash(cells(0, 1, 2, 5)).toCharArray();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(saved, shadow.getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
        assertArrayEquals(saved, PatternSettings.SecurityPrefs.getPattern(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockedAppAsksForPattern_wrongRefusedWithSelfie_rightLetsItThrough_forgotResets() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds a stored pattern, the pattern-lock and stealth flags and one locked package, then
        // creates the service so it can react to usage events.
        PatternSettings.SecurityPrefs.setPattern(app, PatternUtils.hash(cells(2, 4, 6, 7, 8)).toCharArray());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPattern", true).putBoolean("stealthMode", true).commit();
        new AppLockDatabase(app).setLocked("com.example.locked", 1);
        Robolectric.buildService(MyAppLockService.class).create();
        // A foreground event one millisecond in the past for the locked package. Idling one second
        // gives the service time to see it and start the lock screen, which must be a compare
        // intent.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.example.locked").setTimeStamp(System.currentTimeMillis() - 1).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        LockPatternActivity a = (LockPatternActivity) start(lock);
        assertEquals(a.getString(R.string.alp_42447968_msg_draw_pattern_to_unlock), info(a));

        draw(a, 2, 4, 6, 3);
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(a));
        assertEquals(a.getString(R.string.alp_42447968_msg_try_again), info(a));
        // The retry count is already in the result intent after the first miss, while the activity
        // is still open.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // tryCount 1: the intruder camera focuses
        // The shadow camera calls back only when told to, so focus is reported by hand. The idle
        // that follows lets the capture be saved as exactly one intruder record.
        shadowOf(a.camera).invokeAutoFocusCallback(true, a.camera);
        ShadowLooper.idleMainLooper();
        assertEquals(1, new IntruderRecorder(app).loadIntruders().size());
        assertFalse(a.isFinishing());

        // The right pattern returns RESULT_OK and finishes. After idling, the package is gone from
        // lockedPackages.
        draw(a, 2, 4, 6, 7, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        ShadowLooper.idleMainLooper();
        assertFalse(MyAppLockService.lockedPackages.contains("com.example.locked"));
        LockPatternView view = a.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Renders the view onto a bitmap-backed canvas; with stealth mode on, the view must not
        // draw any path.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertFalse("stealth mode hides the drawn path", shadowOf(canvas).hasDrawnPath());

        // A fresh compare activity built from the same intent. Its confirm button acts as the
        // forgot-pattern link and must open ResetActivity with isFromReset set.
        start(lock).findViewById(R.id.alp_42447968_button_confirm).performClick(); // "Forgot pattern?"
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), forgot.getComponent().getClassName());
        assertTrue(forgot.getBooleanExtra("isFromReset", false));
    }

    @Test
    public void compareGivesUpAtMaximumRetries_afterTheSelfieOfTheHighestTryCount() {
        Application app = RuntimeEnvironment.getApplication();
        PatternSettings.SecurityPrefs.setPattern(app, PatternUtils.hash(cells(0, 1, 2, 5)).toCharArray());
        // With tryCount 5, the intruder camera is expected on the fifth wrong drawing and not
        // before.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("tryCount", 5).commit();
        LockPatternActivity a = (LockPatternActivity) start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN).putExtra("isFromLock", true));
        // Four misses stay below the threshold of 5, so the camera is still null.
        for (int i = 0; i < 4; i++) draw(a, 0, 3, 6, 7);
        assertNull(a.camera);
        draw(a, 0, 3, 6, 7);
        assertNotNull(a.camera);
        assertFalse(a.isFinishing());
        // The sixth miss exceeds the maximum. The activity shows a toast, sets result code 2,
        // which is neither RESULT_OK nor RESULT_CANCELED, and finishes.
        draw(a, 0, 3, 6, 7);
        assertEquals("Maximum Try Over", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockTypeDialogPatternStartsSetupAndResultSetsPatternLock() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_LockType).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1); // "Pattern"

        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The create request from the settings screen carries request code 654, the same code that
        // follows a pattern change in the next test.
        assertEquals(654, started.requestCode);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started.intent.getAction());
        assertEquals(LockPatternActivity.class.getName(), started.intent.getComponent().getClassName());

        // A result of RESULT_OK with an empty data intent is enough for the settings screen to
        // switch on the pattern lock and show llPattern.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("isPattern", false));
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.llPattern).getVisibility());

        // a second choice of "Pattern" only says it is set
        settings.findViewById(R.id.rl_LockType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Pattern Already set", ShadowToast.getTextOfLatestToast());
        // Null here means that choosing Pattern again started no second create request.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void changePatternThenPasscodeSwitchesBack() {
        Application app = RuntimeEnvironment.getApplication();
        PatternSettings.SecurityPrefs.setPattern(app, PatternUtils.hash(cells(0, 1, 2, 5)).toCharArray());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPattern", true).commit();
        ApplockSettingActivity lock = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        lock.findViewById(R.id.rl_changePattern).performClick();
        ShadowActivity.IntentForResult req = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(998, req.requestCode);
        Activity a = start(req.intent);
        assertEquals(a.getString(R.string.alp_42447968_msg_draw_an_old_pattern), info(a));
        draw(a, 0, 1, 2, 5);
        // The activity's own result code and intent are handed back to the settings screen, which
        // then starts the create request read just below.
        shadowOf(lock).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        req = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(654, req.requestCode);
        a = start(req.intent);
        // Each pass draws and then clicks: the first click is Continue, the second Confirm, as in
        // the create flow.
        for (int i = 0; i < 2; i++) {
            draw(a, 0, 3, 6, 7);
            a.findViewById(R.id.alp_42447968_button_confirm).performClick();
        }
        shadowOf(lock).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertArrayEquals(PatternUtils.hash(cells(0, 3, 6, 7)).toCharArray(), PatternSettings.SecurityPrefs.getPattern(app));

        lock.findViewById(R.id.rl_LockType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Passcode"
        req = shadowOf(lock).getNextStartedActivityForResult();
        a = Robolectric.buildActivity(calculator.applock.SetAppPwdActivity.class, req.intent).setup().get();
        ((TextView) a.findViewById(R.id.etAppPin)).setText("1234");
        ((TextView) a.findViewById(R.id.etAppPinConfirm)).setText("1234");
        a.findViewById(R.id.btnAppPinSave).performClick();
        // The passcode screen's result code is passed back with no data intent.
        shadowOf(lock).receiveResult(req.intent, shadowOf(a).getResultCode(), null);
        assertFalse(lock.isPatternEnabled());
        assertEquals(android.view.View.GONE, lock.findViewById(R.id.llPattern).getVisibility());
    }

    @Test
    public void randomCaptchaPatternsHoldDistinctCellsOfTheAskedSize() throws Exception {
        java.util.concurrent.FutureTask<List<List<LockPatternView.Cell>>> task = new java.util.concurrent.FutureTask<>(() -> {
            List<List<LockPatternView.Cell>> all = new ArrayList<>();
            for (int size = 1; size <= 9; size++) {
                for (int n = 0; n < 50; n++) all.add(PatternUtils.randomPattern(size));
            }
            return all;
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true); // a generator that spins must not keep the test run alive
        thread.start();
        // get throws TimeoutException after 10 seconds, so a generator that never returns fails
        // the test instead of hanging it.
        List<List<LockPatternView.Cell>> all = task.get(10, TimeUnit.SECONDS);
        for (int i = 0; i < all.size(); i++) {
            // Pattern i belongs to block i / 50, so its expected size is i / 50 + 1; for example,
            // i = 120 gives size 3. A set of the same size means no cell appears twice, as judged
            // by Cell equality.
            assertEquals(i / 50 + 1, all.get(i).size());
            assertEquals(i / 50 + 1, new java.util.HashSet<>(all.get(i)).size());
        }
    }

    @Test
    public void captchaShowsTheGivenPatternOrElseARandomOne_andTheGivenOneRedrawnPasses() {
        Application app = RuntimeEnvironment.getApplication();
        // One dot is the size the random captcha must have later in this test, when no pattern is
        // given.
        app.getSharedPreferences("pattern_settings", Context.MODE_PRIVATE).edit().putInt("captchaWiredDots", 1).commit();
        ArrayList<LockPatternView.Cell> given = new ArrayList<>(cells(0, 1, 2, 5));
        Activity a = start(intent(LockPatternActivity.ACTION_VERIFY_CAPTCHA).putParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN, given));
        // The view must show exactly the given cells, compared as lists, so order counts.
        assertEquals(given, ((LockPatternView) a.findViewById(R.id.alp_42447968_view_lock_pattern)).getPattern());
        draw(a, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        a = start(intent(LockPatternActivity.ACTION_VERIFY_CAPTCHA)); // none given: a random one of one dot
        assertEquals(1, ((LockPatternView) a.findViewById(R.id.alp_42447968_view_lock_pattern)).getPattern().size());
    }

    @Test
    public void fingerprintOnButNoneEnrolled_saysSo_andTheLockIsStillSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFinger", true).commit();
        ShadowFingerprintManager fingers = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        Activity a = start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN).putExtra("isFromLock", true));
        assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
        // The theme icon still opens BackGroundsActivity for a result, which shows that the lock
        // screen finished setting up after the toast.
        a.findViewById(R.id.rlThemeIcon).performClick();
        assertEquals(calculator.applock.BackGroundsActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
