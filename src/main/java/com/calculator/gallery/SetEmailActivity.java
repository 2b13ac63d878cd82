/*
 * Trims the entered address, checks it against Android's Patterns.EMAIL_ADDRESS, and saves it and
 * finishes only on a match. The back row leaves without saving.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;

/**
 * Asks for the recovery e-mail address. A valid one is saved under "regEmail" and the screen
 * returns RESULT_OK; an invalid one is refused with a toast.
 */
public class SetEmailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_email);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final EditText emailEdit = (EditText) findViewById(R.id.etEmail);
		findViewById(R.id.btnSaveEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming keeps stray spaces from failing the match or being saved.
				String email = emailEdit.getText().toString().trim();
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					Toast.makeText(SetEmailActivity.this, "Please enter a valid e-mail address",
							Toast.LENGTH_SHORT).show();
					return;
				}
				prefs.edit().putString("regEmail", email).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set on this path, so the caller gets the default RESULT_CANCELED.
				onBackPressed();
			}
		});
	}
}
