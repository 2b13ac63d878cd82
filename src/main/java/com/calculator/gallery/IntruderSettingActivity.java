/*
 * Loads three preferences into a selfie switch, a mute switch and a five-button try-count group.
 * It then writes each change back at once with commit. The listeners are attached only after the
 * initial values are set, so loading the screen writes nothing. Tapping a row toggles its switch,
 * which saves through the same listener.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.applock.tools.hide.photo.video.gallerylock.R;

import unnamed.AppUtils;

/**
 * Intruder selfie settings read by the lock screens: "isSelfie" (take a selfie), "tryCount"
 * (failed tries before it is taken) and "isMute" (false silences the camera sound: the mute
 * switch shows it inverted).
 */
public class IntruderSettingActivity extends Activity {

    SharedPreferences prefs;
    SwitchCompat selfieSwitch, muteSwitch;
    RadioGroup tryCountGroup;
    /**
     * Parallel to tryCountIds: the button at index i stands for the count at index i.
     */
    static final int[] tryCounts = {1, 2, 3, 4, 5};
    static final int[] tryCountIds = {R.id.rbTry1, R.id.rbTry2, R.id.rbTry3, R.id.rbTry4, R.id.rbTry5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_setting);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        selfieSwitch = (SwitchCompat) findViewById(R.id.swSelfie);
        muteSwitch = (SwitchCompat) findViewById(R.id.swMute);
        tryCountGroup = (RadioGroup) findViewById(R.id.rgTryCount);

        selfieSwitch.setChecked(prefs.getBoolean("isSelfie", true));
        // The mute switch shows the inverse of "isMute". With the default true, the switch is off.
        muteSwitch.setChecked(!prefs.getBoolean("isMute", true));
        int tryCount = prefs.getInt("tryCount", 1);
        // A stored count of 3 checks rbTry3. A value outside 1 to 5 leaves every button unchecked.
        for (int i = 0; i < tryCounts.length; i++) {
            if (tryCounts[i] == tryCount)
                ((RadioButton) findViewById(tryCountIds[i])).setChecked(true);
        }

        // Attached after setChecked above, so setting the initial state triggers no write.
        selfieSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("isSelfie", isChecked).commit();
            }
        });
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("isMute", !isChecked).commit();
            }
        });
        tryCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group passes -1, which matches no id, so nothing is written.
                for (int i = 0; i < tryCountIds.length; i++) {
                    if (tryCountIds[i] == checkedId)
                        prefs.edit().putInt("tryCount", tryCounts[i]).commit();
                }
            }
        });
        findViewById(R.id.rlSelfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires the switch's listener, so a row tap is saved as well.
                selfieSwitch.setChecked(!selfieSwitch.isChecked());
            }
        });
        findViewById(R.id.rlMute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteSwitch.setChecked(!muteSwitch.isChecked());
            }
        });
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
