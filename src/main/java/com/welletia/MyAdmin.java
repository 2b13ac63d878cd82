/*
 * Device-admin receiver behind the uninstall protection. Each admin callback shows a short toast.
 * The text returned when disabling is requested is shown to the user as a warning before the admin
 * is turned off.
 */
package com.welletia;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyAdmin extends DeviceAdminReceiver {

    /**
     * Receiver callbacks run on the main thread, so the toast can be shown directly from them.
     */
    void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "Disabling uninstall protection cause less secure calculator.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Uninstall Protection : disabled");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Uninstall Protection : enabled");
    }

    static String passwordQualityKey = "password_quality";
    static String passwordLengthKey = "password_length";
    static String maxFailedPwKey = "max_failed_pw";


    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw failed");

    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw succeeded");
    }
}
