/*
 * Checks ApplockSettingActivity row by row. Each test builds the activity, clicks a row and
 * answers any list dialog through choose. It then reads back the preferences, database, alarms,
 * broadcasts or started activities the row affected. The background test also builds
 * BackGroundsActivity and checks the file it writes.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.widget.GridView;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.AlarmReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import unnamed.AppLockDatabase;

@RunWith(RobolectricTestRunner.class)
public class ApplockSettingActivityTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTask work runs inline, so background writes finish before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ApplockSettingActivity open() {
        return Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
    }

    private static boolean checked(ApplockSettingActivity a, int id) {
        return ((SwitchCompat) a.findViewById(id)).isChecked();
    }

    /**
     * Clicks entry item in the latest AlertDialog's list, then idles so the work the choice posted
     * runs.
     */
    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rowsToggleSwitchesAndKeepTheirValues() {
        // passSet false lets ListApplicationActivity open straight to its rows for the settings
        // click.
        prefs.edit().putBoolean("passSet", false).commit();
        ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // The settings row on the list opens this activity; a separate instance is then built to
        // exercise its rows.
        list.findViewById(R.id.rlSettings).performClick();
        assertEquals(ApplockSettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        ApplockSettingActivity a = open();
        // Sound starts on and the other three start off, so one tap each leaves sound off and the
        // rest on. A fresh activity must show the same values on its switches.
        a.findViewById(R.id.rlSound).performClick();
        a.findViewById(R.id.rlVib).performClick();
        a.findViewById(R.id.rl_stealth).performClick();
        a.findViewById(R.id.rlLockNew).performClick();
        assertFalse(prefs.getBoolean("sound_flag_app", true));
        assertTrue(prefs.getBoolean("vib_flag_app", false));
        assertTrue(prefs.getBoolean("stealthMode", false));
        assertTrue(prefs.getBoolean("instaLock", false));

        ApplockSettingActivity again = open();
        assertFalse(checked(again, R.id.sound_btn));
        assertTrue(checked(again, R.id.vib_btn));
        assertTrue(checked(again, R.id.stealth_btn));
        assertTrue(checked(again, R.id.lock_new_btn));
    }

    @Test
    public void relockUninstallPasscodeAndAccessibilityRows() {
        ApplockSettingActivity a = open();
        a.findViewById(R.id.rlRelock).performClick();
        // Choice 1 of the relock dialog turns immediate relock off and changes the row's label.
        choose(1);
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", ((TextView) a.findViewById(R.id.tvImmediately)).getText().toString());

        String installer = "com.google.android.packageinstaller";
        // Uninstall protection adds the package installer to the locked apps, and a second tap
        // removes it again.
        a.findViewById(R.id.rlUninstallProtection).performClick();
        assertTrue(prefs.getBoolean("uninstallProtection", false));
        assertTrue(new AppLockDatabase(app).getLockedApps().contains(installer));
        a.findViewById(R.id.rlUninstallProtection).performClick();
        assertFalse(new AppLockDatabase(app).getLockedApps().contains(installer));

        a.findViewById(R.id.rl_changePassword).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(121, started.requestCode);
        assertEquals(SetAppPwdActivity.class.getName(), started.intent.getComponent().getClassName());

        a.findViewById(R.id.rlAccess).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void freezeSetsAnAlarmWhoseBroadcastEndsIt() {
        ApplockSettingActivity a = open();
        long before = System.currentTimeMillis();
        a.findViewById(R.id.rlFreeze).performClick();
        choose(2); // Disable for 3 hours

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 3 h = 3 * 60 * 60 * 1000 = 10,800,000 ms. The trigger must fall between that long after
        // the clock reading before the click and that long after now, because the activity reads
        // the clock in between.
        long hours3 = 3 * 60 * 60 * 1000L;
        assertTrue(alarm.triggerAtTime >= before + hours3 && alarm.triggerAtTime <= System.currentTimeMillis() + hours3);
        // The alarm's PendingIntent targets AlarmReciever, the receiver that ends the freeze.
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(((TextView) a.findViewById(R.id.tvFreezeTime)).getText().toString()
                .matches("Disabled until \\d\\d:\\d\\d [AP]M"));
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertFalse(prefs.getBoolean("startApplock", true));
        // Freezing also sends stopLockAction, expected as the first broadcast the application
        // recorded.
        assertEquals(unnamed.AppUtils.stopLockAction, shadowOf((android.app.Application) app).getBroadcastIntents().get(0).getAction());

        // Firing the alarm delivers its broadcast. After idling, the freeze is over, startApplock
        // is back on and MyAppLockService is started again.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Freezing again with choice 1 and then choosing 0 must cancel the pending alarm and
        // report the lock as enabled.
        a.findViewById(R.id.rlFreeze).performClick();
        choose(1);
        a.findViewById(R.id.rlFreeze).performClick();
        choose(0); // Enable App Lock
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("App Lock Enabled", ((TextView) a.findViewById(R.id.tvFreezeTime)).getText().toString());
        assertFalse(prefs.getBoolean("isFrozen", true));
    }

    @Test
    public void tappingABundledBackgroundWritesTheLockBackground() {
        ApplockSettingActivity settings = open();
        settings.findViewById(R.id.rl_lock_themes).performClick();
        assertEquals(BackGroundsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        BackGroundsActivity a = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        // Four bundled backgrounds are offered. Clicking the first, with no view, must write
        // lock_bg.jpg in the files directory as a bitmap that decodes to a non-zero width, and
        // close the screen.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Idling lets the work posted by the click finish before the file is checked.
        ShadowLooper.idleMainLooper();

        File bg = new File(app.getFilesDir(), "lock_bg.jpg");
        assertTrue(bg.exists());
        assertTrue(BitmapFactory.decodeFile(bg.getPath()).getWidth() > 0);
        assertTrue(a.isFinishing());
    }
}
