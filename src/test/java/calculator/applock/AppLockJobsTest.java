/*
 * Drives the app-lock screens and services end to end under Robolectric, with packages, usage
 * events, broadcasts and preferences set up through shadows. setUp installs two launcher apps and
 * one home app. Helpers then lock apps in AppLockDatabase, start MyAppLockService and push
 * foreground events. The started intents are read from the application's queue, and the activities
 * under test are built from them. Each test writes the preferences it needs before opening any
 * screen, because screens and services read them while starting.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppListAdapter;
import unnamed.AppLockDatabase;
import unnamed.IntruderItem;
import unnamed.IntruderRecorder;

/** Jobs 12-14: app PIN, app lock list, lock service, PIN screen, Wi-Fi lock, accessibility path. */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTask work runs inline on the calling thread, so anything loaded in the background
        // is finished before a test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.zeta", "Zeta", Intent.CATEGORY_LAUNCHER);
        install("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        // Zeta is installed before Alpha, so the list's order cannot come from install order.
        // com.home is registered under CATEGORY_HOME, and the lock test uses it to leave an
        // unlocked app.
        install("com.home", "Home", Intent.CATEGORY_HOME);
    }

    /**
     * Registers pkg with a label and one activity, pkg.Main, whose filter answers ACTION_MAIN with
     * the given category. CATEGORY_DEFAULT is added as well, so implicit-intent queries that
     * require it also find the activity.
     */
    private void install(String pkg, String label, String category) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The host reports pkg as moved to the front; the service's next polls see it. */
    private void bringToFront(String pkg) {
        // The event is stamped one millisecond before now, so it already lies in the past when the
        // service asks for events up to the current time. Idling one second then runs the
        // service's delayed work.
        addEvent(pkg, System.currentTimeMillis() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void addEvent(String pkg, long time) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setTimeStamp(time)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    private Intent nextStarted() {
        // Takes the next queued activity start from the application. Each call uses up one start
        // and returns null once none are left, and tests use that null to prove nothing was
        // started.
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    private static void type(Activity a, String pin) {
        // Keys are indexed by digit: in "1234", '1' minus '0' gives 1, which clicks R.id.r1. Any
        // non-digit character would fall outside the array.
        int[] keys = {R.id.r0, R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6, R.id.r7, R.id.r8, R.id.r9};
        for (char c : pin.toCharArray()) {
            a.findViewById(keys[c - '0']).performClick();
        }
    }

    private ListApplicationActivity openList() {
        ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // setup() brings the activity to resumed, and idling then runs the work it posted, so that
        // work is done before the caller inspects the screen.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private ServiceController<MyAppLockService> lockTwoAppsAndStartService() {
        // Both apps are marked locked and 1234 is stored as the lock PIN before the service is
        // created and given one start command (flags 0, start id 1). This order means the service
        // sees them when it starts.
        AppLockDatabase db = new AppLockDatabase(app);
        db.setLocked("com.alpha", 1);
        db.setLocked("com.zeta", 1);
        prefs.edit().putString("password", "1234").commit();
        return Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
    }

    @Test
    public void appPinSetup_refusesShortOrMismatch_savesAndListIsTold() {
        ListApplicationActivity list = openList();
        // With no password in preferences, opening the list at once starts SetAppPwdActivity for a
        // result.
        Intent setup = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SetAppPwdActivity.class.getName(), setup.getComponent().getClassName());
        SetAppPwdActivity pwd = Robolectric.buildActivity(SetAppPwdActivity.class, setup).setup().get();
        EditText pin = pwd.findViewById(R.id.etAppPin), again = pwd.findViewById(R.id.etAppPinConfirm);
        // A two-digit PIN is refused, and so is a mismatched pair. Neither saves anything, as the
        // missing password key shows.
        pin.setText("12");
        again.setText("12");
        pwd.findViewById(R.id.btnAppPinSave).performClick();
        assertEquals("Enter a 4-digit passcode", ShadowToast.getTextOfLatestToast());
        pin.setText("1234");
        again.setText("1235");
        pwd.findViewById(R.id.btnAppPinSave).performClick();
        assertEquals("Passcodes do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("password"));
        again.setText("1234");
        pwd.findViewById(R.id.btnAppPinSave).performClick();
        assertEquals("1234", prefs.getString("password", null));
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertTrue(pwd.isFinishing());
        // The list learns the outcome only when this result is delivered. On RESULT_OK it is
        // expected to store passSet as false, which the check's default of true proves was really
        // written, and to stay open.
        shadowOf(list).receiveResult(setup, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("passSet", true));
        assertFalse(list.isFinishing());
    }

    @Test
    public void appPinSetupCancelled_closesList() {
        ListApplicationActivity list = openList();
        Intent setup = shadowOf(list).getNextStartedActivityForResult().intent;
        // Cancelling setup leaves the list with no PIN, so it warns and finishes.
        shadowOf(list).receiveResult(setup, Activity.RESULT_CANCELED, null);
        assertEquals("Must Create a Passcode for your app lock", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void withoutUsageAccess_listOffersPrompt_whoseButtonOpensSettings() {
        // passSet false skips PIN setup, so only the usage-access check is in play.
        prefs.edit().putBoolean("passSet", false).commit();
        // Setting the GET_USAGE_STATS op to MODE_IGNORED for this app's uid is what leaves the
        // list without usage access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Intent usageSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        // A resolver is registered for the usage-access settings action, so the intent the prompt
        // starts has a matching activity.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(usageSettings, settings);
        ListApplicationActivity list = openList();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.button1).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(usageSettings.getAction(), shadowOf(list).getNextStartedActivity().getAction());
    }

    @Test
    public void list_showsRows_tapTogglesLock_leavingStartsService() {
        prefs.edit().putBoolean("passSet", false).commit();
        // Yak sorts between Alpha and Zeta by label, even though com.aaa sorts first by package
        // name.
        install("com.aaa", "Yak", Intent.CATEGORY_LAUNCHER); // rows go by label, not by package
        ActivityController<ListApplicationActivity> controller = Robolectric.buildActivity(ListApplicationActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ListApplicationActivity list = controller.get();
        ListView listView = list.findViewById(R.id.listView1);
        AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
        assertEquals(View.GONE, list.findViewById(R.id.textView2).getVisibility());
        // Six rows are expected: position 0, then com.wifi and com.bt at 1 and 2, then Alpha, Yak
        // and Zeta. com.home, a home app only, is not among positions 1 to 5.
        assertEquals(6, adapter.getCount());
        assertEquals("com.wifi", ((unnamed.AppItem) adapter.getItem(1)).packageName);
        assertEquals("com.bt", ((unnamed.AppItem) adapter.getItem(2)).packageName);
        assertEquals("com.alpha", ((unnamed.AppItem) adapter.getItem(3)).packageName);
        assertEquals("com.aaa", ((unnamed.AppItem) adapter.getItem(4)).packageName);
        assertEquals("com.zeta", ((unnamed.AppItem) adapter.getItem(5)).packageName);
        // Rows 0, 1 and 3 are each tapped once. For rows 1 and 3, the very row view passed in must
        // then show the app_lock icon.
        for (int position : new int[]{0, 1, 3}) {
            View row = adapter.getView(position, null, listView);
            listView.performItemClick(row, position, position);
            if (position > 0) {
                assertEquals(R.drawable.app_lock, shadowOf(((ImageView) row.findViewById(R.id.applist_item_image))
                        .getDrawable()).getCreatedFromResId());
            }
        }
        View zeta = adapter.getView(5, null, listView);
        listView.performItemClick(zeta, 5, 5);
        listView.performItemClick(zeta, 5, 5); // locked, then unlocked again
        List<String> locked = new AppLockDatabase(app).getLockedApps();
        // The two taps on Zeta cancel out, while com.wifi and com.alpha stay locked in the
        // database.
        assertTrue(locked.contains("com.wifi") && locked.contains("com.alpha") && !locked.contains("com.zeta"));
        assertTrue(prefs.getBoolean("wifiLock", false));
        // Pausing the list is what sets startApplock and starts MyAppLockService.
        controller.pause();
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(),
                shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockedAppInFront_asksPin_rightPinLetsThrough_homeThenBackAsksAgain() {
        lockTwoAppsAndStartService();
        // The service sees alpha in front and starts AppLockActivity. That intent is then used to
        // build the screen, which shows the app's label.
        bringToFront("com.alpha");
        Intent lock = nextStarted();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha", ((android.widget.TextView) screen.findViewById(R.id.lock_textView1)).getText().toString());
        // The right PIN finishes the screen and drops alpha from the static lockedPackages set
        // shared with the service, so alpha now counts as unlocked.
        type(screen, "1234");
        assertTrue(screen.isFinishing());
        assertFalse(MyAppLockService.lockedPackages.contains("com.alpha"));
        bringToFront("com.zeta");
        assertEquals(AppLockActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Going back to alpha right after the zeta prompt starts nothing, because alpha is still
        // unlocked. Passing through com.home first makes alpha ask again.
        bringToFront("com.alpha");
        assertNull(nextStarted());
        bringToFront("com.home");
        bringToFront("com.alpha");
        assertEquals(AppLockActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPin_shakes_andRecordsIntruderAtTryCount() {
        // With tryCount at 2, the intruder photo is expected on the second wrong PIN, not the
        // first.
        prefs.edit().putInt("tryCount", 2).commit();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at index 0 gives the screen a camera to open.
        ShadowCamera.addCameraInfo(0, front);
        lockTwoAppsAndStartService();
        bringToFront("com.alpha");
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, nextStarted()).setup().get();
        type(screen, "9999");
        // After the first wrong PIN the dots shake and the entry is cleared, but no camera is open
        // yet, since one failure has not reached tryCount.
        assertNotNull(screen.findViewById(R.id.ll_dots).getAnimation());
        assertEquals("", screen.enteredPin);
        assertNull(screen.camera);
        // Two seconds of main-looper time let the shake and any delayed reset finish before the
        // second attempt.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        type(screen, "9999");
        assertNotNull(screen.camera);
        // After the second failure the camera is open. Idling lets the screen ask for autofocus,
        // and reporting that focus succeeded is what leads to the photo being saved.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(screen.camera).hasRequestedAutoFocus());
        shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
        ShadowLooper.idleMainLooper();
        // A new IntruderRecorder reads back what the screen stored: one entry, with the locked
        // app's label and a file under selfieVault in the app's files directory.
        List<IntruderItem> intruders = new IntruderRecorder(app).loadIntruders();
        assertEquals(1, intruders.size());
        assertEquals("Alpha", intruders.get(0).appName);
        assertTrue(intruders.get(0).path.startsWith(app.getFilesDir() + "/selfieVault/"));
        assertTrue(prefs.getBoolean("isNew", false));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.rForget).performClick();
        Intent forgot = nextStarted();
        assertEquals(com.calculator.gallery.ResetActivity.class.getName(), forgot.getComponent().getClassName());
        assertTrue(forgot.getBooleanExtra("isFromReset", false));
    }

    @Test
    public void wifiSwitchedOnWhileLocked_isTurnedOffAndAsks_rightPinTurnsItOn() {
        // The Wi-Fi lock is on and the lock PIN is 4321 before the state change is broadcast.
        prefs.edit().putBoolean("wifiLock", true).putString("password", "4321").commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Two seconds let the receiver act: Wi-Fi is switched back off, and AppLockActivity is
        // started with the wifiLock extra.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(wifi.isWifiEnabled());
        Intent lock = nextStarted();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("wifiLock", false));
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        // The right PIN turns Wi-Fi back on and stores wifiDisabled as false before the screen
        // finishes.
        type(screen, "4321");
        assertTrue(wifi.isWifiEnabled());
        assertFalse(prefs.getBoolean("wifiDisabled", true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accessibilityWindowChange_toLockedApp_asksPin() {
        new AppLockDatabase(app).setLocked("com.zeta", 1);
        WindowChangeDetectingService service = Robolectric.setupService(WindowChangeDetectingService.class);
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        service.onAccessibilityEvent(event); // a window change that names no package is passed over
        assertNull(nextStarted());
        // The same event object is reused with the package filled in. Because com.zeta is locked,
        // the lock screen now starts with fromAccess set, and foregroundPackage is updated.
        event.setPackageName("com.zeta");
        service.onAccessibilityEvent(event);
        Intent lock = nextStarted();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("fromAccess", false));
        assertEquals("com.zeta", WindowChangeDetectingService.foregroundPackage);
    }

    @Test
    public void fingerprintOnButNoneEnrolled_saysSo_andTheScreenIsStillSetUp() {
        prefs.edit().putBoolean("isFinger", true).commit();
        // Hardware is present, the keyguard is secure and the permission is granted, but no
        // fingerprint is enrolled. So the screen warns instead of using the sensor, and it must
        // still finish setting up.
        ShadowFingerprintManager fingers = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, new Intent().putExtra("wifiLock", true)).setup().get();
        assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rlThemeIcon).performClick();
        assertEquals(BackGroundsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void service_locksNewAppsWithInstaLock_removeAppAndStopBroadcasts() {
        // instaLock makes newly installed packages locked; isFrozen is on as well for this run.
        prefs.edit().putBoolean("instaLock", true).putBoolean("isFrozen", true).commit();
        ServiceController<MyAppLockService> controller = lockTwoAppsAndStartService();
        // Starting the service puts it in the foreground under this fixed notification id and also
        // starts HelperService.
        assertEquals(11259186, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(HelperService.class.getName(),
                shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
        // The package-added broadcast for com.fresh and the removeapp broadcast for com.zeta are
        // sent together, and one idle lets both receivers run.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fresh")));
        app.sendBroadcast(new Intent(app.getPackageName() + ".removeapp").putExtra("packName", "com.zeta"));
        ShadowLooper.idleMainLooper();
        // com.fresh is now locked both in the database and in the static set. com.zeta stays out
        // of the static set until screen-off puts it back.
        assertTrue(new AppLockDatabase(app).getLockedApps().contains("com.fresh"));
        assertTrue(MyAppLockService.lockedPackages.contains("com.fresh"));
        assertFalse(MyAppLockService.lockedPackages.contains("com.zeta"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(MyAppLockService.lockedPackages.contains("com.zeta"));
        // In this setup, alpha coming to the front starts no lock screen.
        bringToFront("com.alpha");
        assertNull(nextStarted());
        // The stop action broadcast makes the service stop itself.
        app.sendBroadcast(new Intent(unnamed.AppUtils.stopLockAction));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
