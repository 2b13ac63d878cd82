/*
 * Polls the app in front every 300 ms and, when the front package changes to one in
 * lockedPackages, starts AppLockActivity or, with "isPattern" set, LockPatternActivity in compare
 * mode. lockedPackages is a static list shared with other screens: it is loaded from
 * AppLockDatabase in onCreate, reloaded or trimmed by LockReceiver, and grown by PackageReceiver
 * on new installs. onCreate must set preferences, the list and handler before the first poll runs.
 * onStartCommand keeps the service in the foreground and starts HelperService. onDestroy stops
 * polling, unregisters both receivers and clears the statics.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.CalculatorActivity;
import com.calculator.gallery.ResetActivity;

import java.util.ArrayList;

import secret.applock.lockpattern.LockPatternActivity;

import unnamed.AppLockDatabase;
import unnamed.AppUtils;

/**
 * Watches the app in front (from usage stats) and puts the PIN or pattern screen in front of any
 * package listed in lockedPackages. An unlocked app leaves the list until it is reloaded: on
 * returning home (with "immediately" on), on screen off or on the start broadcast.
 */
public class MyAppLockService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service runs.
     */
    public static MyAppLockService instance;
    // Packages that should be locked; null while the service is not running
    public static ArrayList<String> lockedPackages;
    /**
     * Set just before a lock screen is started, to the locked package that screen was started for.
     */
    public static String foregroundPackage;
    /**
     * Milliseconds between two polls, and also the delay before the first one.
     */
    static final long POLL_INTERVAL = 300;
    SharedPreferences preferences;
    Handler handler;
    LockReceiver lockReceiver;
    PackageReceiver packageReceiver;
    /**
     * Package seen in front at the last poll. A lock screen starts only when the front app
     * changes.
     */
    String lastPackage = "";

    /**
     * Reposts itself after every check, so polling goes on until onDestroy removes it. The handler
     * is made in onCreate on the main thread, so each check runs there too.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Replaces the shared list with a fresh copy from the database. This is how an app taken out
     * by the removeapp broadcast becomes locked again.
     */
    public void reloadLockedApps() {
        lockedPackages = new AppLockDatabase(getApplicationContext()).getLockedApps();
    }

    /**
     * Returns at once when no package is known or it equals the last poll's, so a lock screen
     * starts once per switch into a locked app, not every 300 ms. lastPackage is updated before
     * the own-package check on purpose: after the lock screen (this package) closes and app X
     * returns, X differs from lastPackage and is checked again. It goes through only if the lock
     * screen removed X from the list.
     */
    void checkForegroundApp() {
        String activePackage = AppUtils.getForegroundPackage(getApplicationContext());
        if (activePackage == null || activePackage.equals(lastPackage)) {
            return;
        }
        lastPackage = activePackage;
        // This package is never locked, and "isFrozen" pauses all locking while polling keeps
        // going.
        if (activePackage.equals(getPackageName()) || preferences.getBoolean("isFrozen", false)) {
            return;
        }
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the default launcher; reaching it counts as leaving the app in use.
        ResolveInfo home = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (home != null && activePackage.equals(home.activityInfo.packageName)) {
            // With "immediately" (default true), reloading restores apps that were unlocked, so
            // reopening one locks it again. With it off, they stay unlocked until screen off or
            // the start broadcast.
            if (preferences.getBoolean("immediately", true)) {
                reloadLockedApps();
            }
            return;
        }
        if (lockedPackages.contains(activePackage)) {
            foregroundPackage = activePackage;
            if (preferences.getBoolean("isPattern", false)) {
                showPatternLock(activePackage);
                return;
            }
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            Intent lockIntent = new Intent(getApplicationContext(), AppLockActivity.class);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockIntent);
        }
    }

    private void showPatternLock(String packageName) {
        // The forgot-pattern action opens ResetActivity with isFromReset. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent made with request code 12345, so its extras are
        // always current.
        Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
        intent.putExtra("isFromReset", true);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
                12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class);
        lockIntent.putExtra("packName", packageName);
        // Passed on so the pattern view hides the drawn path.
        lockIntent.putExtra("isStealthMode", preferences.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pi);
        startActivity(lockIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        reloadLockedApps();

        // Screen off and the start action reload the list. The stop action stops the service, and
        // "<package>.removeapp" takes one package off the list.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AppUtils.startLockAction);
        filter.addAction(AppUtils.stopLockAction);
        filter.addAction(getPackageName() + ".removeapp");
        lockReceiver = new LockReceiver();
        registerReceiver(lockReceiver, filter);

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a "package:" URI, so the filter needs that data scheme to match
        // them.
        packageFilter.addDataScheme("package");
        packageReceiver = new PackageReceiver();
        registerReceiver(packageReceiver, packageFilter);

        handler = new Handler();
        handler.postDelayed(pollRunnable, POLL_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same notification id as HelperService: when that service leaves the foreground it
        // takes the notification away while this one stays in the foreground.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CalculatorActivity.class), 0);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.drawable.ic_transparent);
        notification.setContentTitle(getString(R.string.app_name));
        notification.setContentText(getString(R.string.app_name));
        notification.setWhen(System.currentTimeMillis());
        notification.setContentIntent(pendingIntent);
        notification.setOngoing(true);
        // Called on every start command. START_STICKY below asks the system to recreate the
        // service after it is killed.
        startForeground(11259186, notification.build());
        HelperService.start(this);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        // Exceptions from unregistering are ignored, so teardown still clears the statics.
        try {
            unregisterReceiver(lockReceiver);
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
        }
        lockedPackages = null;
        instance = null;
        super.onDestroy();
    }

    /**
     * Dispatches on the action: stop ends the service, removeapp unlocks one package until the
     * next reload, and anything else reloads the list.
     */
    class LockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppUtils.stopLockAction.equals(action)) {
                stopSelf();
            } else if ((getPackageName() + ".removeapp").equals(action)) {
                lockedPackages.remove(intent.getStringExtra("packName"));
            } else {
                reloadLockedApps();
                // Clearing lastPackage makes the next poll check the front app even if it has not
                // changed. After screen off inside an unlocked app, that app is locked again.
                lastPackage = "";
            }
        }
    }

    /**
     * With "lock new apps" on, a newly installed app is stored locked.
     */
    class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_REPLACING is true for updates of an installed app, so updates are not newly
            // locked.
            if (preferences.getBoolean("instaLock", false)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // For a "package:<name>" URI the scheme-specific part is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                new AppLockDatabase(getApplicationContext()).setLocked(packageName, 1);
                // Also added to the live list, so the app is locked before any reload.
                lockedPackages.add(packageName);
            }
        }
    }
}
