/*
 * Watches window-state changes across the system and, when a package in the locked list comes to
 * the front, starts a lock screen over it: the pattern screen if the isPattern preference is set,
 * otherwise AppLockActivity. The locked list and the lastHandledPackage marker are shared state,
 * so a package is locked once per visit. The marker is cleared when the home screen or a systemui
 * window appears, and whenever the list is reloaded. onServiceConnected must run before any event
 * is handled, since it sets the preferences every event reads.
 */
package calculator.applock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.calculator.gallery.ResetActivity;

import java.util.ArrayList;

import secret.applock.lockpattern.LockPatternActivity;

import unnamed.AppLockDatabase;

public class WindowChangeDetectingService extends AccessibilityService {
    // Packages that should be locked
    public static ArrayList<String> lockedPackages = new ArrayList<>();
    /**
     * Written only just before a lock screen starts, so it holds the last locked package brought
     * to the front.
     */
    public static String foregroundPackage;
    SharedPreferences preferences;
    ScreenOffReceiver screenOffReceiver;
    private String homePackage = "";
    /**
     * The locked package whose lock was last shown; while it equals the active package, repeated
     * window events from that app start no new lock. Empty means none.
     */
    String lastHandledPackage = "";

    private void showPatternLock(String packageName) {
        Intent intent = new Intent(this.getApplicationContext(), ResetActivity.class);
        intent.putExtra("isFromReset", true);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // forgot-pattern action always carries this intent's extras.
        PendingIntent pi = PendingIntent.getActivity(this.getApplicationContext(),
                12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                this.getApplicationContext(), LockPatternActivity.class);
        lockIntent.putExtra("packName", packageName);

        lockIntent.putExtra("isStealthMode", preferences.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        lockIntent.putExtra("fromAccess", true);
        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
                pi);
        startActivity(lockIntent);

    }

    public void reloadLockedApps() {
        lockedPackages = new AppLockDatabase(getApplicationContext()).getLockedApps();
        // Clearing the marker as well means the next window of any locked app, even the one last
        // handled, is locked again.
        lastHandledPackage = "";
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // We listen for window change in the system
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String activePackage = (String) event.getPackageName();

            // This app's own windows, including the lock screens started below, must not trigger a
            // lock or re-arm it; nor must an event that names no package.
            if (activePackage == null || activePackage.equals(getPackageName())) {
                return;
            }

            // While isFrozen is true, nothing is locked and the marker is left unchanged.
            if (preferences.getBoolean("isFrozen", false)) {
                return;
            }

            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The default home package is resolved again on every event, so a change of
                // launcher is picked up.
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                homePackage = resolveInfo.activityInfo.packageName;

                // Example: opening locked app A shows a lock and sets the marker to A; going home
                // clears it, so opening A again locks again.
                if (activePackage.equals(homePackage)) {
                    lastHandledPackage = "";
                    if (preferences.getBoolean("immediately", true)) {
                        reloadLockedApps();
                    }
                    return;
                }

                // Example: with A open and unlocked, pulling down a systemui window clears the
                // marker, so A's next window event brings the lock back.
                if (activePackage.contains("systemui")) {
                    lastHandledPackage = "";
                }
                // Example: with the marker empty, A's event shows a lock and sets the marker to A;
                // A's later events are skipped until another locked app B takes over.
                if (lockedPackages.contains(activePackage)
                        && !lastHandledPackage.equals(activePackage)) {
                    foregroundPackage = activePackage;
                    lastHandledPackage = activePackage;
                    if (preferences.getBoolean("isPattern", false)) {
                        showPatternLock(activePackage);
                        return;
                    }
                    // Without the pattern option, AppLockActivity is started instead, with
                    // fromAccess marking a start from this service.
                    Intent loginIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.putExtra("fromAccess", true);
                    getApplicationContext().startActivity(loginIntent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("CurrentActivity", "Service Destroy");
        // Starts MyAppLockService as this service goes down, then unregisters the screen-off
        // receiver; any exception from unregistering is ignored.
        Intent intent = new Intent(getApplicationContext(), MyAppLockService.class);
        startService(intent);
        try {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        Log.i("CurrentActivity", "Service interrupt");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onServiceConnected() {
        super.onServiceConnected();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        reloadLockedApps();

        // Limits delivery to window-state changes, the only event type onAccessibilityEvent acts
        // on.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        setServiceInfo(info);

        /* Screen off listener */
        IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
        registerReceiver(screenOffReceiver, screenIntentFilter);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("CurrentActivity", "Service unbind");
        return super.onUnbind(intent);
    }

    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter passes only ACTION_SCREEN_OFF.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                reloadLockedApps();
            }
        }
    }

}
