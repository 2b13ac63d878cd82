/*
 * Collects a PIN twice and saves it only when the first entry is exactly four characters long and
 * the second entry matches it. Any other case shows a toast and keeps the screen open.
 */
package calculator.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;

/**
 * Sets the 4-digit app lock PIN: entered twice, saved as "password" (what AppLockActivity compares
 * against) and answered with RESULT_OK. ResetActivity and the app lock settings open it again to
 * set a new PIN in place of the old.
 */
public class SetAppPwdActivity extends Activity {

    EditText pinText, confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_app_pwd);
        pinText = (EditText) findViewById(R.id.etAppPin);
        confirmText = (EditText) findViewById(R.id.etAppPinConfirm);
        findViewById(R.id.btnAppPinSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinText.getText().toString();
                // Only the length is checked here, not what the characters are.
                if (pin.length() != 4) {
                    Toast.makeText(getApplicationContext(), "Enter a 4-digit passcode", Toast.LENGTH_SHORT).show();
                } else if (!pin.equals(confirmText.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Passcodes do not match", Toast.LENGTH_SHORT).show();
                    // Only the confirm field is cleared, so the first entry stays for a retry.
                    confirmText.setText("");
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("password", pin);
                    // commit writes synchronously, so the new PIN is stored before the screen
                    // finishes and any reader after it sees it.
                    editor.commit();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
