/*
 * Edits one plain-text note file inside the calculator vault and can also act as a panic screen.
 * onCreate takes the file path and a new-note flag from the launching intent, then either loads
 * the existing file into the editor or creates an empty one. For an existing note with the
 * "faceDown" preference on, it also arms an accelerometer listener. Save writes the text through
 * saveNote and may rename the file after its first characters, while cancel and back delete a file
 * that was created only for this new note. onStop disarms the sensor and schedules a one-second
 * check that can close the vault screens.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;

public class ViewNoteActivity extends Activity implements OnClickListener {

	/**
	 * File at filePath; saveNote renames it on disk, but this File object keeps the old path
	 * afterwards.
	 */
	File noteFile;
	EditText noteEditText;
	String filePath;
	/**
	 * Taken from the "isnew" extra, false when absent; only when it is true do cancel and back
	 * delete noteFile.
	 */
	boolean isNewNote;
	SharedPreferences prefs;
	SensorManager sensorManager;
	Sensor faceSensor;
	TelephonyManager telephonyManager;
	PowerManager powerManager;
	/**
	 * Set on the first face-down reading and never cleared here, so the panic action runs at most
	 * once per activity instance.
	 */
	boolean faceDownTriggered;
	/**
	 * Read from "selectedPos" (default 0) only when onCreate arms the face-down listener.
	 */
	public int action;
	String url;
	// Turning the device face down triggers the configured panic action once
	private SensorEventListener faceDownListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		}

		@Override
		public void onSensorChanged(final SensorEvent event) {
			// Every exception in the handler is swallowed, for example a null URL or no app able
			// to take the intent, so that a sensor callback does not crash the screen.
			try {
				// values[2] is acceleration along the axis out of the screen in m/s². A device
				// lying still reads about +9.8 face up and about -9.8 face down, so the -10..-9
				// window detects a screen turned to the table.
				final float z = event.values[2];
				if (z > 9 && z < 10 && !faceDownTriggered) {

				} else if (z > -10 && z < -9) {
					if (!ViewNoteActivity.this.faceDownTriggered) {
						ViewNoteActivity.this.faceDownTriggered = true;
						// The "selectedPos" value picks the action: 1 opens the app saved under
						// "Package_Name", 2 opens "URL_Name", and 0 goes to the home screen.
						if (ViewNoteActivity.this.action == 1) {
							AppUtils.launchPackage(ViewNoteActivity.this.getApplicationContext(), getPackageManager(), ViewNoteActivity.this.prefs.getString("Package_Name", null));
						}
						if (ViewNoteActivity.this.action == 2) {
							ViewNoteActivity.this.url = ViewNoteActivity.this.prefs.getString("URL_Name", null);
							ViewNoteActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(ViewNoteActivity.this.url)));
						}
						if (ViewNoteActivity.this.action == 0) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

					}
				}
			} catch (Exception e) {
			}

		}
	};
	String initialText = "";

	/**
	 * Writes the text, then renames the file to its first 8 characters plus ".txt" in the same
	 * folder unless a file of that name exists. On an I/O error it returns false without finishing.
	 */
	private boolean saveNote() {
		// Truncates and rewrites the file at filePath; the rename below happens only after the
		// text has been written.
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(filePath)))) {

			osw.write(noteEditText.getText().toString());
			osw.close();
			final String text = noteEditText.getText().toString();
			String shortText = null;
			// Short text is used as is: "Hi" has length 2, so the file becomes "Hi.txt".
			if (text.length() > 8) {
				shortText = text.substring(0, 8);
			} else {
				shortText = text;
			}
			// For example, "Shopping list" becomes "Shopping.txt". When another note already has
			// that name, this note keeps its own name so that the other one is not replaced.
			File renamed = new File(noteFile.getParent() + "/" + shortText + ".txt");
			if (!renamed.exists()) {
				noteFile.renameTo(renamed);
			}
			// RESULT_OK tells the launching screen that the note was written; the cancel paths
			// report RESULT_CANCELED instead.
			setResult(RESULT_OK);
			finish();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		// The empty file that onCreate made for a new note is removed, so leaving without saving
		// leaves no file behind.
		if (isNewNote) {
			noteFile.delete();
		}
		super.onBackPressed();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlBtnCancel:
			if (isNewNote) {
				noteFile.delete();
			}
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.rlBtnSave:
			// Zero characters: nothing is written and the screen stays open; only the length is
			// checked.
			if (noteEditText.getText().toString().length() < 1) {
				ToastHelper.showToast(this, "Can not create empty notes");
			} else if (!saveNote()) {
				// The write failed: the screen stays open with the text.
				ToastHelper.showToast(this, "Can not save the note");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on while the note is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_view_note);
		
		AdManager.loadBannerAd(ViewNoteActivity.this, (RelativeLayout) findViewById(R.id.adView), AdManager.fourthAdUnitId);

		prefs = PreferenceManager.getDefaultSharedPreferences(ViewNoteActivity.this);
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
		findViewById(R.id.rl_save).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		TextView tvDate = (TextView) findViewById(R.id.tv_for_Date);
		tvDate.setTypeface(AppUtils.typeface);
		TextView save = (TextView) findViewById(R.id.tvSave);
		save.setTypeface(AppUtils.typeface);
		TextView cancel = (TextView) findViewById(R.id.tvCancel);
		cancel.setTypeface(AppUtils.typeface);

		noteEditText = (EditText) findViewById(R.id.etText);

		findViewById(R.id.rlBtnSave).setOnClickListener(this);
		findViewById(R.id.rlBtnCancel).setOnClickListener(this);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		isNewNote = intent.getBooleanExtra("isnew", false);
		noteFile = new File(filePath);
		if (noteFile.exists()) {
			StringBuilder text = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new FileReader(noteFile))) {
				String line;

				while ((line = br.readLine()) != null) {
					// readLine drops line endings and each line gets "\n" back, so loaded text
					// always ends with a newline: a file holding "a\nb" loads as "a\nb\n".
					text.append(line + "\n");
				}
				noteEditText.setText(text);

				br.close();
			} catch (IOException e) {
				// A note that cannot be read whole is not opened, so that saving cannot overwrite it.
				ToastHelper.showToast(this, "Can not read the note");
				finish();
			}
			try {
				// The panic listener is armed only for notes whose file already existed; a new
				// note never registers it.
				if (prefs.getBoolean("faceDown", false)) {
					action = prefs.getInt("selectedPos", 0);
					sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					// get(0) throws on a device without an accelerometer, and the empty catch then
					// leaves the feature off.
					faceSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
					sensorManager.registerListener(faceDownListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			} catch (Exception e) {

			}

		} else {
			try {
				// If creation fails, saving later still makes the file when it opens its output
				// stream.
				noteFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Shows the current time as an abbreviated month, a comma, the day, then 12-hour
		// hours:minutes and the AM/PM marker.
		tvDate.setText(new SimpleDateFormat("MMM,d hh:mm:a").format(Calendar.getInstance().getTime()));
		noteEditText.setTypeface(AppUtils.typeface);
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 0 gives the incoming screen no animation, while R.anim.exit plays as this screen leaves.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// sensorManager is non-null only when onCreate armed the feature; this re-registers
			// the listener that onStop removed.
			if (sensorManager != null) {
				sensorManager.registerListener(faceDownListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {

		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		try {
			if (sensorManager != null) {
				// Stops sensor updates while the screen is not visible.
				sensorManager.unregisterListener(faceDownListener);
			}
		} catch (Exception e) {

		}
		if (telephonyManager != null) {
			// Closes the vault when a call is active, another app is in front, or the screen went off
			Timer timer = new Timer();
			// Runs once after 1000 ms; cancelling the timer inside run ends its background thread.
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					try {
						if (AppUtils.isCallActive(telephonyManager)
								|| !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
							// The other screens' static instances are used directly; any exception
							// from these calls is swallowed by the catch below.
							MainActivity.instance.finish();
							ImportActivity.instance.finish();
							ViewNoteActivity.this.finish();
						}
						if (!AppUtils.isScreenOn(powerManager)) {
							// With the screen off, the calculator screen is started before the
							// vault screens close, so the calculator is what shows next.
							startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
							MainActivity.instance.finish();
							ImportActivity.instance.finish();
							ViewNoteActivity.this.finish();
						}
					} catch (Exception e) {

					}
				}
			}, 1000);
		}
		super.onStop();
	}
}
