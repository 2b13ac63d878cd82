/*
 * Robolectric tests drive the settings screen and the screens it opens (passcode change, recovery
 * e-mail, face-down action picker, uninstall protection) by clicking views, then check toasts,
 * started intents and the default SharedPreferences. All of these screens share those preferences,
 * so a screen built later in a test reads what an earlier one saved. Helpers build the screen,
 * optionally with an accelerometer registered first. Clicks idle the main looper so posted work
 * has run before the asserts. faceDown pushes a reading to every registered sensor listener, so
 * only screens that are listening at that moment react.
 */
package com.calculator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.welletia.MyAdmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Context app;
    /**
     * The same default preferences the screens read and write; tests seed state here before
     * building a screen and read back what it saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so preferences start empty in every
        // test.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Builds the settings screen; with an accelerometer when asked. */
    private SettingActivity settings(boolean accelerometer) {
        // buildActivity creates the activity object without running its lifecycle, so c.get() can
        // reach its SensorManager before setup.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class);
        // The sensor is added before setup so that the screen already finds an accelerometer while
        // it is being created.
        if (accelerometer)
            sensors(c.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup runs create, start and resume, then the ready activity is returned.
        return c.setup().get();
    }

    /**
     * Used both to register fake sensors and to push readings to the listeners that the screens
     * registered.
     */
    private static ShadowSensorManager sensors(Activity a) {
        return shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Sends one reading to all listeners currently registered with this activity's SensorManager;
     * a screen that has unregistered gets nothing.
     */
    private static void faceDown(Activity a) {
        ShadowSensorManager sm = sensors(a);
        Sensor s = ((SensorManager) a.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Values 0, 0, -9.8 put gravity along the negative z axis; the tests below use this as the
        // face-down reading.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(s).setValues(new float[] {0f, 0f, -9.8f}).build());
    }

    /** A vault screen that registers the accelerometer when face-down is on. */
    private static ActivityController<VideoViewNEWActivity> video() {
        // The videoPath extra is only a file name; these tests use this screen for its night-mode
        // overlay and its face-down listener.
        return Robolectric.buildActivity(VideoViewNEWActivity.class, new Intent().putExtra("videoPath", "clip.mp4"));
    }

    /** Installs a launchable app for the picker and the face-down action. */
    private PackageInfo notesApp() {
        // The package is installed and a launcher intent limited to it resolves to a Main
        // activity. The app picker can then list it, and the launch action can start it by
        // package.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.notes";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pi.packageName;
        ri.activityInfo.name = "com.example.notes.Main";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName), ri);
        // Callers compare against pi.packageName instead of repeating the literal.
        return pi;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs anything the click posted to the main looper, so that toasts, dialogs and started
        // intents exist before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text only, with no click or looper idle; a later click on save picks it up.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void changePasswordRefusesBadInputAndSavesNewOne() {
        // The stored passcode that the old-password field must match.
        prefs.edit().putString("mpass", "1234").commit();
        SettingActivity s = settings(false);
        click(s, R.id.rl_changePassword);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ChangePasscodeActivity.class.getName(), next.getComponent().getClassName());
        ChangePasscodeActivity c = Robolectric.buildActivity(ChangePasscodeActivity.class, next).setup().get();

        // With every field empty, the first check that fires is the one on the old password.
        click(c, R.id.rlSave);
        assertEquals("Please Enter Old Password", ShadowToast.getTextOfLatestToast());
        // The old password is wrong while new and repeat agree, so only the old-password check can
        // fail.
        type(c, R.id.old_pwd, "9999");
        type(c, R.id.new_pwd, "5678");
        type(c, R.id.repeat_pwd, "5678");
        click(c, R.id.rlSave);
        assertEquals("Please Enter valid old Password.", ShadowToast.getTextOfLatestToast());
        // The old password is now right and the repeat differs by one digit, so only the repeat
        // check fails.
        type(c, R.id.old_pwd, "1234");
        type(c, R.id.repeat_pwd, "5679");
        click(c, R.id.rlSave);
        assertEquals("Repeat password did not matched.", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts wrote to the preference.
        assertEquals("1234", prefs.getString("mpass", null));

        type(c, R.id.repeat_pwd, "5678");
        // All checks pass, so the new value is stored and the screen finishes.
        click(c, R.id.rlSave);
        assertEquals("5678", prefs.getString("mpass", null));
        assertTrue(c.isFinishing());
    }

    @Test
    public void rowsToggleSwitchesAndValuesAreKept() {
        SettingActivity s = settings(false);
        // Each row click flips its switch and writes the matching boolean preference.
        click(s, R.id.rlNightMode);
        click(s, R.id.rlEqual);
        assertTrue(prefs.getBoolean("isNightMode", false));
        assertTrue(prefs.getBoolean("needEqual", false));
        assertEquals(View.VISIBLE, s.findViewById(R.id.viewNightMode).getVisibility());
        // A vault screen built afterwards reads the same isNightMode preference and shows its
        // overlay too.
        assertEquals(View.VISIBLE, video().setup().get().findViewById(R.id.viewNightMode).getVisibility());

        // the host has no fingerprint hardware: the switch is off and the row says why
        SwitchCompat finger = (SwitchCompat) s.findViewById(R.id.finger_btn);
        // A Robolectric host reports no fingerprint hardware, so the click disables the switch
        // instead of enabling the mode.
        click(s, R.id.rlFingerMode);
        assertFalse(finger.isEnabled());
        assertEquals("Suitable FingerPrint hardware not detected in your phone",
                ShadowToast.getTextOfLatestToast());

        // A second screen starts its switches from the stored values.
        SettingActivity again = settings(false);
        assertTrue(((SwitchCompat) again.findViewById(R.id.night_btn)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.equal_btn)).isChecked());
        // Clicking again turns the option off, and false is written back.
        click(again, R.id.rlEqual);
        assertFalse(prefs.getBoolean("needEqual", true));
    }

    @Test
    public void intervalChoiceIsShownAndKept() {
        SettingActivity s = settings(false);
        // With no stored interval the row shows the 2-second default.
        assertEquals("2 sec", text(s, R.id.tvIntervalTime));
        click(s, R.id.rl_interval);
        // Choosing item 3 gives 8 seconds, both in the label and in the int preference; a new
        // screen then shows the stored value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("8 sec", text(s, R.id.tvIntervalTime));
        assertEquals(8, prefs.getInt("interval", 0));
        assertEquals("8 sec", text(settings(false), R.id.tvIntervalTime));
    }

    @Test
    public void hintDialogShowsWithoutToggle() {
        SettingActivity s = settings(false);
        click(s, R.id.rlHint);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // In this dialog the toggle view is hidden, and button1 only dismisses it.
        assertEquals(View.GONE, d.findViewById(R.id.toggleButton1).getVisibility());
        d.findViewById(R.id.button1).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void recoveryEmailRefusesInvalidAndShowsSavedOne() {
        SettingActivity s = settings(false);
        click(s, R.id.rl_recovery);
        // The e-mail screen is started for a result with request code 87, which the settings
        // screen uses to pick up the saved address.
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(87, req.requestCode);
        SetEmailActivity e = Robolectric.buildActivity(SetEmailActivity.class, req.intent).setup().get();
        // A string with no valid address form is refused: the screen stays open and shows a toast.
        type(e, R.id.etEmail, "not-an-address");
        click(e, R.id.btnSaveEmail);
        assertFalse(e.isFinishing());
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        // A valid address is saved under regEmail and the screen finishes with RESULT_OK.
        type(e, R.id.etEmail, "me@example.com");
        click(e, R.id.btnSaveEmail);
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("me@example.com", prefs.getString("regEmail", null));

        // Passing the result back makes the settings screen read regEmail again and show it.
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals("me@example.com", text(s, R.id.textView5));
    }

    @Test
    public void faceDownRefusedWithoutAccelerometer() {
        SettingActivity s = settings(false);
        // With no accelerometer the option is refused: the switch stays off and nothing is
        // written.
        click(s, R.id.rlFaceDown);
        assertEquals("Accelerometer sensor is not preset to avail this function.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) s.findViewById(R.id.face_btn)).isChecked());
        assertFalse(prefs.getBoolean("faceDown", false));
    }

    /**
     * Opens the action chooser, checks that it opens on the stored choice, clicks an item and runs
     * whatever the click posted.
     */
    private static AlertDialog chooseAction(SettingActivity s, int item) {
        click(s, R.id.rlFaceDownAction);
        // The DialogFragment is committed through a transaction that is still pending; without
        // executing it, findFragmentByTag returns null.
        s.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) s.getFragmentManager().findFragmentByTag("alert_dialog_radio");
        AlertDialog d = (AlertDialog) f.getDialog();
        // The radio list opens with the row given by the screen's selectedPos field already
        // checked.
        assertEquals(s.selectedPos, d.getListView().getCheckedItemPosition());
        shadowOf(d).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return d;
    }

    @Test
    public void faceDownActionsAreChosenAndSaved() {
        PackageInfo pi = notesApp();
        SettingActivity s = settings(true);
        // The preference and the field are both set to 2 so that the dialog's checked row and the
        // stored value agree before item 0 is chosen.
        prefs.edit().putInt("selectedPos", 2).commit();
        s.selectedPos = 2;
        // Item 0 is the close-app action; choosing it stores 0 and shows its label.
        chooseAction(s, 0);
        assertEquals(0, prefs.getInt("selectedPos", -1));
        assertEquals(s.getString(R.string.action_close_app), text(s, R.id.tvFDAction));

        // Item 1 opens a list of installed apps; the app is stored only after a row of that list
        // is clicked.
        chooseAction(s, 1);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        // The notes row is found by package name because the list order depends on what else the
        // host has installed.
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ApplicationInfo) list.getAdapter().getItem(i)).packageName.equals(pi.packageName))
                pos = i;
        list.performItemClick(null, pos, 0);
        assertEquals(pi.packageName, prefs.getString("Package_Name", null));
        assertEquals("Notes", prefs.getString("app_name", null));
        // Only now does selectedPos become 1, with the package and label stored together.
        assertEquals(1, prefs.getInt("selectedPos", -1));
        assertEquals(s.getString(R.string.action_another_app) + "Notes", text(s, R.id.tvFDAction));

        // Item 2 opens a URL entry dialog. An invalid entry keeps the dialog open and leaves
        // selectedPos at 1.
        chooseAction(s, 2);
        AlertDialog web = ShadowAlertDialog.getLatestAlertDialog();
        EditText url = (EditText) shadowOf(web).getView();
        url.setText("not a url");
        web.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isShowing());
        assertEquals(1, prefs.getInt("selectedPos", -1));
        url.setText("example.com");
        web.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(web.isShowing());
        assertEquals("http://example.com", prefs.getString("URL_Name", null));
        assertEquals(2, prefs.getInt("selectedPos", -1));
    }

    @Test
    public void faceDownReadingRunsSavedActionOnce() {
        // Switched on and then off again, the screen no longer reacts to a reading.
        SettingActivity off = settings(true);
        click(off, R.id.rlFaceDown);
        click(off, R.id.rlFaceDown);
        faceDown(off);
        assertNull(shadowOf(off).getNextStartedActivity()); // switched off again: no action
        // Built by hand so that the sensor exists before setup and the controller can later pause
        // and stop the screen.
        ActivityController<SettingActivity> c0 = Robolectric.buildActivity(SettingActivity.class);
        sensors(c0.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SettingActivity left = c0.setup().get();
        click(left, R.id.rlFaceDown);
        // A stopped screen no longer acts on readings even though face-down is still on.
        c0.pause().stop();
        faceDown(left);
        assertNull(shadowOf(left).getNextStartedActivity()); // switched on, then the screen left: no action
        click(left, R.id.rlFaceDown); // off again for the screens below

        SettingActivity s = settings(true);
        // No action has been stored in this test, so the default action, going to the home screen,
        // runs.
        click(s, R.id.rlFaceDown);
        assertTrue(prefs.getBoolean("faceDown", false));
        faceDown(s);
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // A second reading on the same screen starts nothing, so the action runs once per screen.
        faceDown(s);
        assertNull(shadowOf(s).getNextStartedActivity());

        // a new screen with face-down on and the website saved opens it
        prefs.edit().putInt("selectedPos", 2).putString("URL_Name", "http://example.com").commit();
        SettingActivity s2 = settings(true);
        faceDown(s2);
        Intent web = shadowOf(s2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com", web.getDataString());
        faceDown(s2);
        assertNull(shadowOf(s2).getNextStartedActivity());

        // the saved app, from a vault screen
        prefs.edit().putInt("selectedPos", 1).putString("Package_Name", notesApp().packageName).commit();
        ActivityController<VideoViewNEWActivity> c = video();
        sensors(c.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        VideoViewNEWActivity v = c.setup().get();
        faceDown(v);
        assertEquals("com.example.notes", shadowOf(v).getNextStartedActivity().getComponent().getPackageName());
        faceDown(v);
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    @Test
    public void uninstallProtectionAsksForAdminAndRemovesIt() {
        SettingActivity s = settings(false);
        // Opens the protection screen through a plain started intent.
        click(s, R.id.rl_uninstall_protection);
        Intent next = shadowOf(s).getNextStartedActivity();
        UninstallProtectionActivity u = Robolectric.buildActivity(UninstallProtectionActivity.class, next).setup().get();
        SwitchCompat toggle = (SwitchCompat) u.findViewById(R.id.uninstall_toggle);
        ComponentName admin = new ComponentName(u, MyAdmin.class);

        click(u, R.id.rlstart);
        // Confirming the dialog asks the system to add MyAdmin as a device admin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult req = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, req.intent.getAction());
        assertEquals(admin, req.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // A refused request leaves the switch off and explains why.
        shadowOf(u).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());

        ActivityController<UninstallProtectionActivity> c = Robolectric.buildActivity(UninstallProtectionActivity.class, next);
        // The admin is marked active before setup, so the new screen starts with its switch
        // checked.
        DevicePolicyManager dpm = (DevicePolicyManager) c.get().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        u = c.setup().get();
        toggle = (SwitchCompat) u.findViewById(R.id.uninstall_toggle);
        assertTrue(toggle.isChecked());
        // With protection on, the same row removes the admin.
        click(u, R.id.rlstart);
        assertFalse(dpm.isAdminActive(admin));
    }
}
