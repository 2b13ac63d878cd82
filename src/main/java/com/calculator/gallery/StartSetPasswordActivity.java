/*
 * Collects a new password in two panels, then a recovery question and answer, and saves them. The
 * first panel takes the password twice; a match fades it out and shows the second panel. The save
 * button on the second panel writes the question, answer and password to the default shared
 * preferences and returns the password to the caller. The newPassword field carries the value
 * between the two click listeners: create sets it, and save reads whatever create last stored. On
 * creation the activity also asks for a fixed set of runtime permissions if any is missing.
 */
package com.calculator.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;

import unnamed.AppUtils;

public class StartSetPasswordActivity extends Activity {
    /**
     * Overwritten on every create click, even when validation then fails. The save listener stores
     * and returns this field, not the text fields.
     */
    String newPassword;
    String repeatPassword;

    private void requestAppPermissions() {
        // Request code passed to the system and matched as case 1 in onRequestPermissionsResult.
        int appPermissions = 1;
        // The order fixes the indexes read back in onRequestPermissionsResult: 0 camera, 1 read
        // storage, 2 write storage, 3 phone state, 4 audio, 5 fingerprint.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_FINGERPRINT};

        // Asynchronous: the system shows its dialog and reports through
        // onRequestPermissionsResult, so onCreate keeps building the screen without waiting.
        ActivityCompat.requestPermissions(StartSetPasswordActivity.this, permissions, appPermissions);
    }

    private void showToast(String message) {
        Toast.makeText(StartSetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the same six permissions that requestAppPermissions asks for. It returns true only
     * when every one is granted, so a single denial triggers a new request from onCreate.
     */
    public boolean hasAllPermissions() {
        int cameraPerm = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA),
                useStoragePerm = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE),
                writeStoragePerm = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE),
                fingerprintPerm = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.USE_FINGERPRINT),
                recordAudioPerm = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO),
                readPhonePerm = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

        if (cameraPerm == PackageManager.PERMISSION_GRANTED
                && useStoragePerm == PackageManager.PERMISSION_GRANTED
                && writeStoragePerm == PackageManager.PERMISSION_GRANTED
                && readPhonePerm == PackageManager.PERMISSION_GRANTED
                && recordAudioPerm == PackageManager.PERMISSION_GRANTED
                && fingerprintPerm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else
            return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Runs on every creation, including recreation after rotation, so a user who denied any
        // permission is asked again each time.
        if (!hasAllPermissions()) requestAppPermissions();

        LinearLayout llOp1, llOp2;
        Button saveBtn, createBtn;
        // A single editor is obtained here and captured by the save listener. Nothing is written
        // until that listener calls commit.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StartSetPasswordActivity.this).edit();
        final EditText newPassEt, repeatPassWordEt, quesEt, ansEt;

        newPassEt = (EditText) findViewById(R.id.new_pwd);
        repeatPassWordEt = (EditText) findViewById(R.id.repeat_pwd);
        quesEt = (EditText) findViewById(R.id.et_que);
        ansEt = (EditText) findViewById(R.id.et_ans);
        llOp1 = (LinearLayout) findViewById(R.id.llOp1);
        llOp2 = (LinearLayout) findViewById(R.id.llOp2);
        createBtn = (Button) findViewById(R.id.create_btn);

        // The shared typeface is loaded once per process and cached in AppUtils. Both appTypeface
        // and typeface end up pointing to the same instance.
        if (AppUtils.appTypeface == null)
            AppUtils.appTypeface = AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");

        createBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newPassword = newPassEt.getText().toString();
                repeatPassword = repeatPassWordEt.getText().toString();

                // Length checks are not trimmed here, so a password of only spaces is accepted.
                // The question and answer checks below are trimmed.
                if (newPassword.length() < 1) {
                    showToast("Please Enter New Password");

                } else if ((repeatPassword.length() < 1)) {
                    showToast("Please reEnter Password");

                } else if (repeatPassword.equals(newPassword)) {
                    final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    // The panel swap waits for the fade-out to end. Swapping at once would cut the
                    // first panel's animation short.
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE rather than INVISIBLE, so the first panel gives up its layout
                            // space and the second panel takes its place.
                            llOp1.setVisibility(View.GONE);
                            llOp2.setVisibility(View.VISIBLE);
                            llOp2.startAnimation(fadeIn);
                        }
                    });
                    llOp1.startAnimation(fadeOut);
                } else {
                    showToast("Please reEnter Correct Password");
                }
            }
        });
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String ques = quesEt.getText().toString();
                String ans = ansEt.getText().toString();

                // Trimmed checks: an entry of "   " counts as empty and shows the prompt instead
                // of saving.
                if (ques.trim().length() < 1) {
                    showToast("Please Enter Question");
                } else if (ans.trim().length() < 1) {
                    showToast("Please Enter Answer");
                } else {
                    // These three keys are where the password and recovery data live. Any code
                    // that reads them back must use the same names.
                    editor.putString("seq_question", ques);
                    editor.putString("seq_answer", ans);
                    editor.putString("mpass", newPassword);
                    // commit writes synchronously, so the values are stored before finish and
                    // before the caller sees the result.
                    editor.commit();

                    Intent data = new Intent();
                    // The caller receives the password under the extra "pass" with RESULT_OK.
                    // Leaving any other way keeps the default cancelled result.
                    data.putExtra("pass", newPassword);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.appTypeface);

        // Created on every onCreate rather than cached like the app typeface. textView1 was given
        // the app typeface just above, and this later call overrides it.
        Typeface styleFont = Typeface.createFromAsset(getAssets(), "style.otf");
        ((TextView) findViewById(R.id.header_text)).setTypeface(styleFont);
        ((TextView) findViewById(R.id.textView1)).setTypeface(styleFont);
        ((TextView) findViewById(R.id.tvOption1)).setTypeface(AppUtils.appTypeface);
        ((TextView) findViewById(R.id.tvOption2)).setTypeface(AppUtils.appTypeface);

        if (AppUtils.appTypeface != null) {

            saveBtn.setTypeface(AppUtils.appTypeface);
            createBtn.setTypeface(AppUtils.appTypeface);
            newPassEt.setTypeface(AppUtils.appTypeface);
            repeatPassWordEt.setTypeface(AppUtils.appTypeface);
            ansEt.setTypeface(AppUtils.appTypeface);
            quesEt.setTypeface(AppUtils.appTypeface);
        }
    }

    @Override
    protected void onPause() {
        // Runs on every pause, not only when finishing, so the exit transition also applies when
        // another activity covers this one.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty results array means the request was interrupted. In that case no
                // entries are read.
                if (grantResults.length > 0) {
                    boolean cameraPerm = grantResults[0] == PackageManager.PERMISSION_GRANTED,
                            useStoragePerm = grantResults[1] == PackageManager.PERMISSION_GRANTED,
                            writeStoragePerm = grantResults[2] == PackageManager.PERMISSION_GRANTED,
                            readPhonePerm = grantResults[3] == PackageManager.PERMISSION_GRANTED,
                            recordingPerm = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Sets the entrance transition each time the activity comes to the front.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
}
