/*
 * Resets the app's lock using a security question. The save button first checks the typed answer
 * against the stored one. A correct answer either opens the pattern or password setup screen, or
 * reveals a new-password form whose matching entries are written to the default shared
 * preferences. Whether the new-password layout is visible decides which stage a click runs, so one
 * button serves both. After repeated wrong answers a mail layout can appear, whose send button
 * passes the stored email and password to DialogHelper.
 */
package com.calculator.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.SetAppPwdActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;

import secret.applock.lockpattern.LockPatternActivity;

import unnamed.AppUtils;
import unnamed.DialogHelper;

public class ResetActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
     * older instance's teardown cannot wipe a newer one.
     */
    public static ResetActivity instance;
    /**
     * Kept per activity instance and not persisted, so a recreated activity starts counting from
     * zero.
     */
    int incorrectAttempts;
    LinearLayout mailLayout;
    LinearLayout newPwdLayout;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Launches the home screen before the default back handling finishes this activity, so
        // back lands on the launcher rather than on any activity beneath this one in the task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        super.onBackPressed();
    }

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour call only exists from API 21, hence the guard matching the
        // annotation.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(-13615201);
        }
        setContentView(R.layout.activity_reset_password_new);
        instance = this;
        // Chooses what a correct answer leads to: true hands off to a setup screen, false reveals
        // the in-place form. True also keeps the mail fallback hidden.
        final boolean isFromReset = getIntent().getBooleanExtra("isFromReset", false);
        this.newPwdLayout = (LinearLayout) findViewById(R.id.llNewPwd);
        this.mailLayout = (LinearLayout) findViewById(R.id.llMail);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        // Null when no answer was saved; equalsIgnoreCase then returns false, so every non-blank
        // answer counts as incorrect.
        final String securityAns = prefs.getString("seq_answer", null);
        final EditText newPwd = (EditText) findViewById(R.id.new_pwd);
        final EditText repeatPwd = (EditText) findViewById(R.id.repeat_pwd);
        TextView tv_seq = (TextView) findViewById(R.id.tv_que);
        final EditText answer = (EditText) findViewById(R.id.et_ans);
        String que = prefs.getString("seq_question", "Doesn't save any question yet.");
        tv_seq.setText(que);
        tv_seq.setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String new_pass = newPwd.getText().toString();
                String repeatPass = repeatPwd.getText().toString();
                String ans = answer.getText().toString();
                // While the new-password form is hidden, a click validates the answer; once it is
                // visible, clicks validate and save the new password.
                if (ResetActivity.this.newPwdLayout.getVisibility() != View.VISIBLE) {
                    // A blank or whitespace-only answer only shows a prompt and does not count as
                    // a wrong attempt.
                    if (ans.trim().length() < 1) {
                        ResetActivity.this.showToast("Please Enter Answer First");
                    } else if (ans.equalsIgnoreCase(securityAns)) {
                        if (isFromReset) {
                            // The stored isPattern flag picks the setup screen, defaulting to the
                            // password screen when the flag is unset.
                            if (prefs.getBoolean("isPattern", false)) {
                                Intent passMatrix = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, ResetActivity.this, LockPatternActivity.class);
                                passMatrix.putExtra("isFromReset", true);
                                ResetActivity.this.startActivity(passMatrix);
                            } else {
                                ResetActivity.this.startActivity(new Intent(ResetActivity.this.getApplicationContext(), SetAppPwdActivity.class));
                            }
                        } else {
                            ResetActivity.this.newPwdLayout.setVisibility(View.VISIBLE);
                            ResetActivity.this.newPwdLayout.startAnimation(AnimationUtils.loadAnimation(ResetActivity.this.getApplicationContext(), R.anim.fade_in));
                            ResetActivity.this.mailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ResetActivity.this.incorrectAttempts++;
                        ResetActivity.this.showToast("Incorrect Answer!!!");
                        if (ResetActivity.this.incorrectAttempts >= 3 && prefs.getString("regEmail", "").length() > 3 && !isFromReset) {
                            ResetActivity.this.mailLayout.setVisibility(View.VISIBLE);
                            ResetActivity.this.mailLayout.startAnimation(AnimationUtils.loadAnimation(ResetActivity.this.getApplicationContext(), R.anim.fade_in));
                        }
                    }
                } else if (new_pass.length() < 1) {
                    ResetActivity.this.showToast("Please Enter New Password");
                } else if (repeatPass.length() < 1) {
                    ResetActivity.this.showToast("Please reEnter Password");
                } else if (repeatPass.equals(new_pass)) {
                    // commit writes synchronously, so the new value is stored before the activity
                    // leaves.
                    editor.putString("mpass", new_pass);
                    editor.commit();
                    Toast.makeText(ResetActivity.this.getApplicationContext(), "Password has been reset.", Toast.LENGTH_SHORT).show();
                    // Returns to the home screen and finishes, so this screen is not left in the
                    // back stack.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ResetActivity.this.startActivity(startMain);
                    ResetActivity.this.finish();
                } else {
                    ResetActivity.this.showToast("Both passwords did not match.");
                }
            }
        });
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogHelper.showSetPasswordDialog(ResetActivity.this, prefs.getString("regEmail", ""), prefs.getString("mpass", ""));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it still refers to this instance.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Replaces the default exit transition with the app's exit animation as the screen is
        // left.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Sets the enter animation shown as the screen comes back to the foreground.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
