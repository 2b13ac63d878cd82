/*
 * Exercises the calculator screen, first-run password setup and password reset through their own
 * views. press and type feed keys and text; click performs a click and drains the main looper;
 * started pops the next started activity, so each check sees only what the last action did.
 * calculator() sets up a returning user with PIN 1234 before launching, while launch() alone
 * leaves first-run state. The reset tests point the app at a local mail server through the
 * mail.server property, which tearDown clears along with stopping the server.
 */
package com.calculator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdConfig;

/** Jobs 1-5: first run, arithmetic, colour, unlock and forgot password, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest {

	private static final int[] DIGITS = { R.id.char0, R.id.char1, R.id.char2, R.id.char3, R.id.char4,
			R.id.char5, R.id.char6, R.id.char7, R.id.char8, R.id.char9 };
	/**
	 * KEYS and KEY_IDS line up by index: '=' is at index 4 and maps to equal_btn, 'd' to del_btn
	 * and 'c' to reset_btn.
	 */
	private static final String KEYS = "+-x/=.dc";
	private static final int[] KEY_IDS = { R.id.plus_btn, R.id.minus_btn, R.id.multiply_btn, R.id.divide_btn,
			R.id.equal_btn, R.id.point_btn, R.id.del_btn, R.id.reset_btn };
	/**
	 * Set only by the mail test that starts a server, so tearDown stops it only when it exists.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		System.clearProperty("mail.server");
		if (server != null)
			server.stop(0);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A returning user whose password is 1234. */
	private static CalculatorActivity calculator() {
		prefs().edit().putBoolean("isFirstTime", false).putString("mpass", "1234").commit();
		return launch();
	}

	private static CalculatorActivity launch() {
		// Clears the starts already queued on the application before building, so the checks after
		// this launch see no leftovers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
	}

	/** Presses the keys: digits, + - x / = . and d (delete), c (reset). */
	private static void press(Activity a, String keys) {
		for (char k : keys.toCharArray()) {
			// Digits index DIGITS directly, and other characters index KEY_IDS through their
			// position in KEYS, so an unknown character gives -1 and fails. Each click must also
			// hit a listener, because performClick returns true only then.
			int id = Character.isDigit(k) ? DIGITS[k - '0'] : KEY_IDS[KEYS.indexOf(k)];
			assertTrue(a.findViewById(id).performClick());
		}
	}

	private static String display(Activity a) {
		return ((EditText) a.findViewById(R.id.ans_edittext)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		// Idling the main looper runs the work the click posted before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Returns null when no activity was started, which several tests assert.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunSetsPasswordAndCreatesLockerFolders() {
		// rootPath is static and may hold a value from an earlier test. Clearing it lets the final
		// check prove that MainActivity sets it.
		AdConfig.rootPath = null;
		CalculatorActivity calc = launch();
		ShadowActivity.IntentForResult request = shadowOf(calc).getNextStartedActivityForResult();
		assertEquals(StartSetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

		StartSetPasswordActivity start = Robolectric.buildActivity(StartSetPasswordActivity.class, request.intent)
				.setup().get();
		// A matching pair moves setup to its second step, the llOp2 panel with question and
		// answer.
		type(start, R.id.new_pwd, "2468");
		type(start, R.id.repeat_pwd, "2468");
		click(start, R.id.create_btn);
		assertEquals(View.VISIBLE, start.findViewById(R.id.llOp2).getVisibility());
		type(start, R.id.et_que, "First pet?");
		type(start, R.id.et_ans, "Rex");
		click(start, R.id.save_btn);
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		assertEquals("2468", prefs().getString("mpass", null));
		assertEquals("First pet?", prefs().getString("seq_question", null));

		// The calculator learns that setup finished only when this result is delivered. After
		// that, isFirstTime is stored as false and the three folders exist.
		shadowOf(calc).receiveResult(request.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
		assertFalse(prefs().getBoolean("isFirstTime", true));
		for (String folder : new String[] { "Pictures", "Videos", "Files" })
			assertTrue(folder, new File(calc.getFilesDir(), "locker1762/" + folder).isDirectory());
		// 8642, the new PIN reversed, opens the app lock list. After c clears the display, the PIN
		// itself opens the vault.
		press(calc, "8642");
		assertEquals(ListApplicationActivity.class.getName(), started(calc));
		press(calc, "c2468");
		assertEquals(MainActivity.class.getName(), started(calc));
		// Building MainActivity is what points AdConfig.rootPath at the locker folder.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(new File(calc.getFilesDir(), "locker1762").getPath(), AdConfig.rootPath);

		// Once setup is done, a new launch starts nothing.
		CalculatorActivity again = launch();
		assertNull(started(again));
	}

	@Test
	public void keysCalculateOnTheDisplay() {
		CalculatorActivity calc = calculator();
		// There is no reset between sums: a digit typed after = starts a new number, so 9/4 gives
		// 2.25 rather than extending 19.
		press(calc, "12+7=");
		assertEquals("19", display(calc));
		press(calc, "9/4=");
		assertEquals("2.25", display(calc));
		press(calc, "6x7=");
		assertEquals("42", display(calc));
		press(calc, "c20-5.5=");
		assertEquals("14.5", display(calc));
		// d deletes the last digit, turning 125 into 12, and c resets the display to 0.
		press(calc, "c125d");
		assertEquals("12", display(calc));
		press(calc, "c");
		assertEquals("0", display(calc));
	}

	@Test
	public void colourPickRecoloursDisplayAndIsKept() {
		CalculatorActivity calc = calculator();
		click(calc, R.id.rlColor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gvColorList);
		assertEquals(20, grid.getAdapter().getCount());
		// Item 2 of the 20 colours is 0xff4caf50. Idling three seconds runs any delayed dismissal,
		// after which the dialog must be closed.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertFalse(dialog.isShowing());
		assertEquals(0xff4caf50, ((ColorDrawable) calc.findViewById(R.id.rlAnswer).getBackground()).getColor());
		assertEquals(0xff4caf50, prefs().getInt("CalcColor", 0));

		// A new launch reads CalcColor back and paints the display area with it.
		CalculatorActivity again = launch();
		assertEquals(0xff4caf50, ((ColorDrawable) again.findViewById(R.id.rlAnswer).getBackground()).getColor());
	}

	@Test
	public void passwordUnlocksVaultReverseOpensAppLockAndBackAsksToExit() {
		CalculatorActivity calc = calculator();
		press(calc, "1234");
		// The right PIN opens the vault and finishes the calculator. The PIN reversed, 4321, opens
		// the app lock list instead.
		assertEquals(MainActivity.class.getName(), started(calc));
		assertTrue(calc.isFinishing());

		calc = calculator();
		press(calc, "4321");
		assertEquals(ListApplicationActivity.class.getName(), started(calc));

		calc = calculator();
		// 1000+234= evaluates to 1234, which also opens the vault.
		press(calc, "1000+234=");
		assertEquals(MainActivity.class.getName(), started(calc));
		assertNull(started(calc)); // a calculated password opens the vault once

		calc = calculator();
		press(calc, "11112222=");
		assertEquals(ResetActivity.class.getName(), started(calc));

		// With needEqual on, typing the PIN does nothing until = is pressed.
		prefs().edit().putBoolean("needEqual", true).commit();
		calc = calculator();
		press(calc, "1234");
		assertNull(started(calc));
		press(calc, "=");
		assertEquals(MainActivity.class.getName(), started(calc));

		calc = calculator();
		// Back asks to exit through a dialog. Its cancel button closes the dialog and leaves the
		// calculator running.
		calc.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("Exit Application ?", ((TextView) exit.findViewById(R.id.tv_dialogText)).getText().toString());
		assertTrue(exit.findViewById(R.id.rlCancel).performClick());
		assertFalse(exit.isShowing());
		assertFalse(calc.isFinishing());
	}

	@Test
	public void fingerprintWithoutEnrolledPrintIsRefused() {
		// The hardware, a secure keyguard and the permission are all present, but no fingerprint
		// is enrolled. So a warning is shown, and the PIN path still works.
		prefs().edit().putBoolean("isFinger", true).commit();
		Application app = RuntimeEnvironment.getApplication();
		((ShadowFingerprintManager) Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE))).setIsHardwareDetected(true);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		CalculatorActivity calc = calculator();
		assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
		press(calc, "1234");
		assertEquals(MainActivity.class.getName(), started(calc));
	}

	private ResetActivity resetScreen() throws Exception {
		prefs().edit().putString("mpass", "1234").putString("seq_question", "First pet?")
				.putString("seq_answer", "Rex").putString("regEmail", "me@example.com").commit();
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		// The inline executor is installed after the screen is built, so the mail task started
		// later runs synchronously within the click.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		return reset;
	}

	private void sendMail(ResetActivity reset) {
		// It takes three wrong answers: the mail panel is hidden before each click and shown after
		// the third.
		type(reset, R.id.et_ans, "cat");
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, reset.findViewById(R.id.llMail).getVisibility());
			click(reset, R.id.save_btn);
		}
		assertEquals("Incorrect Answer!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, reset.findViewById(R.id.llMail).getVisibility());
		click(reset, R.id.send_btn);
		// The send dialog names the registered address. Confirming runs the mail task, and idling
		// delivers its result.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("me@example.com", ((TextView) dialog.findViewById(R.id.tvmailid)).getText().toString());
		assertTrue(dialog.findViewById(R.id.button1).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forgotPasswordMailsItAndRightAnswerSetsANewOne() throws Exception {
		ResetActivity reset = resetScreen();
		assertEquals("First pet?", ((TextView) reset.findViewById(R.id.tv_que)).getText().toString());
		File outbox = File.createTempFile("outbox", ".txt");
		int port;
		// Binding port 0 picks a free port, which is released when the socket closes so that
		// MailServer can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = MailServer.start(port, outbox.getPath());
		// MailServer writes what it receives to outbox, which must then hold the registered
		// address and the current password.
		System.setProperty("mail.server", "http://127.0.0.1:" + port);
		sendMail(reset);
		String mail = new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
		assertTrue(mail, mail.contains("me@example.com") && mail.contains("1234"));
		assertEquals("Password sent to me@example.com", ShadowToast.getTextOfLatestToast());

		// The answer check ignores case: rEX is accepted for Rex and opens the new-password panel.
		type(reset, R.id.et_ans, "rEX");
		click(reset, R.id.save_btn);
		assertEquals(View.VISIBLE, reset.findViewById(R.id.llNewPwd).getVisibility());
		type(reset, R.id.new_pwd, "5678");
		type(reset, R.id.repeat_pwd, "5678");
		click(reset, R.id.save_btn);
		assertEquals("5678", prefs().getString("mpass", null));
		assertTrue(reset.isFinishing());

		// resetScreen left isFirstTime unset, so it is set here to launch as a returning user. The
		// old PIN now starts nothing and the new one opens the vault.
		prefs().edit().putBoolean("isFirstTime", false).commit();
		CalculatorActivity calc = launch();
		press(calc, "1234");
		assertNull(started(calc));
		press(calc, "c5678");
		assertEquals(MainActivity.class.getName(), started(calc));
	}

	@Test
	public void emptyOrMismatchedInputIsRefused() throws Exception {
		StartSetPasswordActivity start = Robolectric.buildActivity(StartSetPasswordActivity.class).setup().get();
		// Each row holds the new password, the repeat and the expected toast, covering empty,
		// missing repeat and mismatch.
		String[][] steps = { { "", "", "Please Enter New Password" }, { "12", "", "Please reEnter Password" },
				{ "12", "13", "Please reEnter Correct Password" } };
		for (String[] step : steps) {
			type(start, R.id.new_pwd, step[0]);
			type(start, R.id.repeat_pwd, step[1]);
			click(start, R.id.create_btn);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// A question of a single space is refused like an empty one.
		type(start, R.id.et_que, " ");
		click(start, R.id.save_btn);
		assertEquals("Please Enter Question", ShadowToast.getTextOfLatestToast());
		type(start, R.id.et_que, "First pet?");
		click(start, R.id.save_btn);
		assertEquals("Please Enter Answer", ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());

		// With no answer saved, any typed answer is refused and the new-password panel stays
		// hidden.
		ResetActivity noAnswer = Robolectric.buildActivity(ResetActivity.class).setup().get(); // none saved
		type(noAnswer, R.id.et_ans, "default");
		click(noAnswer, R.id.save_btn);
		assertEquals("Incorrect Answer!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, noAnswer.findViewById(R.id.llNewPwd).getVisibility());

		ResetActivity reset = resetScreen();
		// An empty answer gets its own toast. After the right answer, a mismatched new pair is
		// refused and 1234 stays stored.
		click(reset, R.id.save_btn);
		assertEquals("Please Enter Answer First", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_ans, "rex");
		click(reset, R.id.save_btn);
		type(reset, R.id.new_pwd, "5678");
		type(reset, R.id.repeat_pwd, "5679");
		click(reset, R.id.save_btn);
		assertEquals("Both passwords did not match.", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs().getString("mpass", null));

		// no mail server listens: the task reports the failure
		try (ServerSocket free = new ServerSocket(0)) {
			// The port was free, and nothing listens on it once the socket closes, so the mail
			// task fails and reports it.
			System.setProperty("mail.server", "http://127.0.0.1:" + free.getLocalPort());
		}
		reset = resetScreen();
		sendMail(reset);
		assertEquals("Failed. check your internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
