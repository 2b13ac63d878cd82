/*
 * Replaces the passcode stored under the "mpass" key in default shared preferences, after checking
 * the old passcode and a repeated new entry. onCreate wires the three password fields and the save
 * button. The save button's click handler runs its checks in a fixed order and writes the new
 * value only when every check passes. onPause schedules a half-second check that closes this
 * screen, SettingActivity and MainActivity when a call is ringing, another package is in the
 * foreground, or the screen is off. When the screen is off, it also returns to CalculatorActivity.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;

public class ChangePasscodeActivity extends Activity
{

    /**
     * Both system services are fetched in onCreate and read later from the timer thread started in
     * onPause.
     */
    PowerManager powerManager;
    TelephonyManager telephonyManager;

    private void showToast(String toastString)
    {
        Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);

        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The editor is taken once here and reused by the click handler, so every save goes
        // through this same editor on the default preferences.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        final EditText oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
        final EditText newPwdEdit = (EditText) findViewById(R.id.new_pwd);
        final EditText repeatPwdEdit = (EditText) findViewById(R.id.repeat_pwd);

        oldPwdEdit.setTypeface(AppUtils.typeface);
        newPwdEdit.setTypeface(AppUtils.typeface);
        repeatPwdEdit.setTypeface(AppUtils.typeface);

        Button button = (Button) findViewById(R.id.rlSave);

        ((TextView)findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        ((TextView)findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
        ((TextView)findViewById(R.id.textView20)).setTypeface(AppUtils.typeface);
        ((TextView)findViewById(R.id.textView26)).setTypeface(AppUtils.typeface);

        ((TextView)findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);

        button.setTypeface(AppUtils.typeface);

        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // When no passcode has been stored yet, the string "0" is what the old entry is
                // compared against.
                String savedPass = prefs.getString("mpass", "0");

                String old = oldPwdEdit.getText().toString();
                String newpass = newPwdEdit.getText().toString();
                String repeat = repeatPwdEdit.getText().toString();

                // Checks run in order: empty old, empty new, empty repeat, new and repeat
                // differing, then wrong old passcode. The first failing check shows its toast and
                // returns, so only one message appears per tap. For example, old "1234", new "99"
                // and repeat "98" stop at the mismatch toast before the old passcode is compared.
                if (old.length() < 1)
                {
                    showToast("Please Enter Old Password");
                    return;
                }

                else if (newpass.length() < 1)
                {
                    showToast("Please Enter New Password");
                    return;
                }

                else if (repeat.length() < 1)
                {
                    showToast("Please reEnter Password");
                    return;
                }

                else if (!repeat.equals(newpass))
                {
                    showToast("Repeat password did not matched.");
                    return;
                }
                else if (!savedPass.equals(old))
                {
                    showToast("Please Enter valid old Password.");
                    return;
                }
                else
                {
                    // commit writes synchronously, so the new passcode is stored before finish
                    // closes the screen.
                    editor.putString("mpass", newpass);
                    editor.commit();
                    showToast("Password Saved.");
                    finish();
                }
            }
        });

        // The back control goes through the normal back handling instead of finishing directly.
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause()
    {
        // The check is delayed 500 ms so that whatever caused this pause can reach the foreground
        // before the foreground package is read.
        if (telephonyManager != null)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    // Cancelling inside the task ends the timer's thread after this single run.
                    timer.cancel();
                    try
                    {
                        // A ringing call, or a foreground package other than this app, means the
                        // user has left. All three screens are finished so that reopening the app
                        // does not land back on them.
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
                                || !AppUtils.getForegroundPackage(getApplicationContext()).equals(
                                getPackageName()))
                        {
                            SettingActivity.instance.finish();
                            MainActivity.instance.finish();
                            finish();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // This second check runs even if the first one already finished the screens.
                    // When the screen is off, CalculatorActivity is started before the others
                    // close, so the calculator is what shows next.
                    if (!AppUtils.isScreenOn(powerManager))
                    {
                        startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                        SettingActivity.instance.finish();
                        MainActivity.instance.finish();

                        finish();
                    }
                }
            }, 500);
        }

        // The exit animation must be set before the superclass call for this pause to use it.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

}
