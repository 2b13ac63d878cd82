/*
 * Runs a four-function calculator that doubles as an unlock screen. When the display shows the
 * stored code, MainActivity opens, and when it shows the code reversed, ListApplicationActivity
 * opens; this happens either as soon as the text appears or only after "=", depending on a saved
 * preference. Key handlers share mutable fields (currentInput, operator, accumulator, result,
 * lastResult), and each operator handler first flushes a different pending operator through
 * onClickListenerEqual before recording its own. onCreate loads the codes and settings, sends a
 * first-time user to StartSetPasswordActivity for a result, and, when fingerprint unlock is
 * enabled, creates an AndroidKeyStore key and cipher for a FingerprintHandler that onPause stops
 * and onResume restarts.
 */
package com.calculator.gallery;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.material.widget.PaperButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import unnamed.ColorGridAdapter;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.FingerprintHandler;
import unnamed.AdConfig;

@SuppressWarnings("deprecation")
public class CalculatorActivity extends Activity {

	/**
	 * Request code for the StartSetPasswordActivity launch; onActivityResult ignores results
	 * carrying any other code.
	 */
	int passwordRequestCode = 143;
	EditText display;
	String inputText;
	Button equalButton;
	TextView historyText;
	/**
	 * Stays 0 until the first division, so that first division computes operand / 1 and makes the
	 * typed number the dividend rather than the divisor.
	 */
	int divisionCount;
	/**
	 * Pending operation: '+', '-', '*' or '/'. It is '=' right after equals, which makes the next
	 * digit start a fresh calculation, and ' ' after reset.
	 */
	char operator;
	/**
	 * Display text parsed as a float by the operator handlers; set to 0 when parsing fails.
	 */
	float operand;
	/**
	 * Running total for '+' and '-'. A value of 0 is read by onClickListenerMinus as "no total
	 * yet".
	 */
	Float accumulator = 0.0f;
	/**
	 * Running value for division. A value of 1 acts as the start marker that onClickListenerDivide
	 * checks.
	 */
	Float result = 1.0f;
	/**
	 * Running product for multiplication. It starts at 1, so the first '*' leaves just the typed
	 * number.
	 */
	Float lastResult = 1.0f;
	int multiplier = 1;
	PaperButton nineButton, eightButton, sevenButton, sixButton, fiveButton,
			fourButton, threeButton, twoButton, oneButton, zeroButton;
	PaperButton minusButton, multiplyButton, deleteButton;
	PaperButton resetButton, plusButton, divideButton;
	Integer sequence = 0;

	/**
	 * Each digit key appends its view tag, not a fixed character, so the text a key adds is
	 * whatever its tag holds.
	 */
	String zeroTag, oneTag, twoTag, threeTag, fourTag, fiveTag, sixTag,
			sevenTag, eightTag, nineTag;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	FingerprintHandler fingerprintHelper;
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private Cipher cipher;
	private FingerprintManager.CryptoObject cryptoObject;

	private static String licenseKey = null;
	private static String billingId = null;

	Vibrator vibrator;
	int flag = 0;

	/**
	 * Finishing after the transition keeps the calculator off the back stack, so Back from the
	 * opened screen does not return to it.
	 */
	private void openAppList() {
		Intent in = new Intent(CalculatorActivity.this,
				ListApplicationActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.grow_from_middle,
				R.anim.shrink_to_middle);
		finish();
	}

	private void openMain() {
		Intent in = new Intent(CalculatorActivity.this, MainActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.grow_from_middle,
				R.anim.shrink_to_middle);
		finish();
	}

	/**
	 * Exit calls finishAffinity, which closes this activity and the ones below it in the task that
	 * share its affinity; Cancel only dismisses the dialog.
	 */
	private void showExitDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		View v = getLayoutInflater().inflate(R.layout.exit_dialog, null);
		dialog.setContentView(v);
		TextView tv = (TextView) v.findViewById(R.id.tv_dialogText);
		tv.setTypeface(AppUtils.typeface);
		tv.setTextSize(AppUtils.scaledSize(10f, getApplicationContext()));
		tv.setText("Exit Application ?");

		v.findViewById(R.id.rlExit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finishAffinity();
					}
				});
		v.findViewById(R.id.rlCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Generates an AES key under the alias "sample_key" that can be used only after the user
	 * authenticates. initCipher later fetches it by that alias, so this must run first. Generator
	 * failures become RuntimeExceptions that propagate out of onCreate.
	 */
	@TargetApi(23)
	protected void createKey() {
		// Obtain a reference to the Keystore using the standard Android
		// keystore container identifier (“AndroidKeystore”)
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		}

		// The AndroidKeyStore has to be loaded, with a null parameter since it takes no stream,
		// before any entry in it can be created or read.
		try {
			// Initialize an empty KeyStore

			keyStore.load(null);

			// Initialize the KeyGenerator

			keyGenerator
					.init(new KeyGenParameterSpec.Builder("sample_key",
							KeyProperties.PURPOSE_ENCRYPT
									| KeyProperties.PURPOSE_DECRYPT)
							.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
							.setUserAuthenticationRequired(true)
							.setEncryptionPaddings(
									KeyProperties.ENCRYPTION_PADDING_PKCS7)
							.build());

			// The returned key is discarded; it stays in the keystore under the alias, and
			// initCipher reads it from there.
			keyGenerator.generateKey();

		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {

			throw new RuntimeException(e);

		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to lock_bg.jpg in the app's files directory, on
	 * an AsyncTask background thread so the UI thread never blocks on the write.
	 */
	void saveBackground(Context context, final Bitmap bitmap) {
		// save compressed images to internal storage in low priority Thread
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... unused) {
				try {
					FileOutputStream out = new FileOutputStream(new File(
							getFilesDir() + "/lock_bg.jpg"));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the stored
	 * "sample_key". Because that key requires authentication, the cipher becomes usable only after
	 * a fingerprint match. Any failure while loading the key or initialising the cipher shows a
	 * toast and returns false, and fingerprint listening is then skipped.
	 */
	public boolean initCipher() {
		try {
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);

		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {

			throw new RuntimeException("Failed to get Cipher", e);

		}
		boolean initialized = true;
		try {
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey("sample_key", null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			initialized = false;
			Toast.makeText(getApplicationContext(), "Faile to init cifer",
					Toast.LENGTH_SHORT).show();
		}

		return initialized;
	}

	/**
	 * A successful result clears "isFirstTime", so the password screen is not launched again. It
	 * takes the new code from the "pass" extra and recomputes its reverse, because both matchers
	 * compare against these two fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == passwordRequestCode) {
			if (resultCode == RESULT_OK) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isFirstTime", false);
				editor.commit();
				lockCode = data.getStringExtra("pass");
				reversedLockCode = new StringBuffer(lockCode).reverse().toString();

				Toast.makeText(this,
						"Enter or Calculate password to open Locker",
						Toast.LENGTH_SHORT).show();

				DialogHelper.createLockerFolders(this);

				// Every keypad key, including delete, divide and reset, gets the same a() call.
				// equalButton is a plain Button and is not among them.
				zeroButton.a();
				oneButton.a();
				twoButton.a();
				threeButton.a();
				fourButton.a();
				fiveButton.a();
				sixButton.a();
				sevenButton.a();
				eightButton.a();
				nineButton.a();
				deleteButton.a();
				divideButton.a();
				minusButton.a();
				multiplyButton.a();
				plusButton.a();
				resetButton.a();
			} else if (resultCode != RESULT_OK) {
				Toast.makeText(this, "You have to set password to start Application", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Back opens the exit confirmation instead of finishing directly.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * After "=" a digit starts a new calculation through reset. An input still equal to "" becomes
	 * "0" instead of getting the tag appended.
	 */
	public void onClickListener0(final View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}
		if (currentInput != "") {
			zeroTag = (String) zeroButton.getTag();
			currentInput += zeroTag;
			display.setText(currentInput);

		} else {
			currentInput = "0";
			display.setText("0");
		}

	}

	/**
	 * Shows the raw typed text, not a formatted number; formatting happens only when an operator
	 * or equals is applied.
	 */
	public void onClickListener1(final View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}

		oneTag = (String) oneButton.getTag();
		currentInput += oneTag;
		display.setText(currentInput);

	}

	public void onClickListener2(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}
		if (operator == '=') {
			onClickListenerEqual(equalButton);
		}
		twoTag = (String) twoButton.getTag();
		currentInput += twoTag;
		display.setText(currentInput);

	}

	public void onClickListener3(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}

		threeTag = (String) threeButton.getTag();
		currentInput += threeTag;
		display.setText(currentInput);

	}

	public void onClickListener4(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}
		fourTag = (String) fourButton.getTag();
		currentInput += fourTag;
		display.setText(currentInput);

	}

	public void onClickListener5(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}
		fiveTag = (String) fiveButton.getTag();
		currentInput += fiveTag;
		display.setText(currentInput);

	}

	public void onClickListener6(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}

		sixTag = (String) sixButton.getTag();
		currentInput += sixTag;
		display.setText(currentInput);

	}

	public void onClickListener7(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}

		sevenTag = (String) sevenButton.getTag();
		currentInput += sevenTag;
		display.setText(currentInput);

	}

	public void onClickListener8(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}
		eightTag = (String) eightButton.getTag();
		currentInput += eightTag;
		display.setText(currentInput);

	}

	public void onClickListener9(View v) {
		if (operator == '=') {
			onClickListenerReset(resetButton);
		}
		nineTag = (String) nineButton.getTag();
		currentInput += nineTag;
		display.setText(currentInput);

	}

	/**
	 * Flushes any pending '+', '-' or '*' through onClickListenerEqual and then records '/'.
	 * Example "8 / 2 =": pressing '/' with "8" typed finds result 1 and divisionCount 0, so result
	 * = 8 / 1 = 8 and the display resets to "0". Typing 2 and pressing "=" calls this again with
	 * null: result is now 8, so result = 8 / 2 = 4, which stays on screen.
	 */
	public void onClickListenerDivide(final View v) {

		if (operator == '+') {
			onClickListenerEqual(plusButton);
		} else if (operator == '-') {
			onClickListenerEqual(minusButton);
		} else if (operator == '*') {
			onClickListenerEqual(multiplyButton);
		}
		operator = '/';
		inputText = display.getText().toString();
		try {
			historyText.setText(display.getText().toString() + " " + operator);
			operand = Float.parseFloat(inputText);
		} catch (Exception e) {
			Toast.makeText(this, "this calculation not possible",
					Toast.LENGTH_SHORT).show();
			operand = 0;
		}

		if (!currentInput.isEmpty()) {
			// When the quotient is exactly 1 after a division has already happened (for example 5
			// / 5), divisionCount is nonzero, so this branch still divides result by the operand.
			if (result == 1) {
				if (divisionCount == 0) {

					result = operand / result;
					divisionCount++;
				} else {
					result = result / operand;
				}

				accumulator = result;
				lastResult = result;
				// "#.####" keeps at most four fraction digits and drops trailing zeros: 8.0 shows
				// as "8", 2.5 as "2.5" and 1/3 as "0.3333".
				display.setText(new DecimalFormat("#.####").format(result));
				currentInput = "";
			} else {
				try {
					result = result / operand;
				} catch (Exception e) {
					Toast.makeText(this, "cant divide by zero",
							Toast.LENGTH_SHORT).show();
				}
				accumulator = result;
				lastResult = result;
				display.setText(new DecimalFormat("#.####").format(result));
				currentInput = "";

			}
		} else {
			// With nothing typed since the last operator, for example '/' pressed twice, the
			// display text is kept and result is left unchanged.
			display.setText(inputText);
			currentInput = "";
		}
		historyText.setText(display.getText().toString() + " " + operator);

		// A key press (non-null v) clears the display to "0" for the next operand. A flush from
		// onClickListenerEqual passes null, so the computed value stays visible.
		if (v != null) {

			display.setText("0");

		}
	}

	/**
	 * Applies the pending operator by calling its handler with null, then, when needEqual is set,
	 * compares the displayed text exactly with the code and its reverse. Typing "1234 =" or
	 * computing "1000 + 234 =" both open MainActivity when the code is 1234. Computed results pass
	 * through DecimalFormat, so they can only match codes without leading zeros.
	 */
	public void onClickListenerEqual(final View v) {
		if (operator == '+') {
			onClickListenerPlus(null);
		} else if (operator == '-') {
			onClickListenerMinus(null);
		} else if (operator == '*') {
			onClickListenerMultiply(null);
		} else if (operator == '/') {
			onClickListenerDivide(null);
		}

		if (needEqual && display.getText().toString().equals(lockCode)) {
			openMain();
		} else if (needEqual && display.getText().toString().equals(reversedLockCode)) {
			openAppList();
		}

		// This literal is checked on every "=", whatever needEqual is. It opens ResetActivity and
		// finishes this one.
		if (display.getText().toString().equals("11112222")) {
			startActivity(new Intent(getApplicationContext(),
					ResetActivity.class));
			finish();
		}
		// Setting '=' makes the next digit reset the calculator, and the history line is cleared.
		operator = '=';
		historyText.setText("");
	}

	/**
	 * Flushes any pending '+', '*' or '/' and records '-'. Example "9 - 4 =": the first press
	 * finds accumulator 0, so accumulator becomes 9 - 0 = 9. Pressing "=" then subtracts the typed
	 * 4, giving 5. This handler parses currentInput, whereas '+' parses the display text.
	 */
	public void onClickListenerMinus(final View v) {
		if (operator == '+') {
			onClickListenerEqual(plusButton);
		} else if (operator == '*') {
			onClickListenerEqual(multiplyButton);
		} else if (operator == '/') {
			onClickListenerEqual(divideButton);
		}
		operator = '-';
		inputText = display.getText().toString();
		try {
			operand = Float.parseFloat(inputText);
		} catch (Exception e) {
			Toast.makeText(this, "this calculation not possible",
					Toast.LENGTH_SHORT).show();
			operand = 0;
		}

		// With nothing typed and no running total, '-' starts a negative number: currentInput
		// becomes "-", so typing 5 next yields "-5".
		if (currentInput.isEmpty() && accumulator == 0) {
			currentInput += "-";
		} else if (!currentInput.isEmpty()) {
			if (accumulator == 0) {
				try {
					accumulator = Float.parseFloat(currentInput) - accumulator;
				} catch (Exception e) {

					Toast.makeText(this, "this calculation not possible",
							Toast.LENGTH_SHORT).show();
					accumulator = 0f;
				}
				display.setText(new DecimalFormat("#.####").format(accumulator));
				// result and lastResult follow the total so that a following '*' or '/' continues
				// from this value instead of from an old product or quotient.
				lastResult = accumulator;
				result = accumulator;
				currentInput = "";

			} else {
				try {
					accumulator -= Float.parseFloat(currentInput);
				} catch (Exception e) {
					Toast.makeText(this, "this calculation not possible",
							Toast.LENGTH_SHORT).show();
					accumulator = 0f;
				}
				display.setText(new DecimalFormat("#.####").format(accumulator));
				lastResult = accumulator;
				result = accumulator;
				currentInput = "";

			}
		}
		historyText.setText(display.getText().toString() + " " + operator);

		if (v != null) {

			display.setText("0");

		}
	}

	/**
	 * Flushes any pending '/', '+' or '-' and records '*'. Because lastResult starts at 1, "6 * 7
	 * =" first stores 1 × 6 = 6, and then "=" multiplies by the displayed 7 to give 42.
	 */
	public void onClickListenerMultiply(View v) {
		if (operator == '/') {
			onClickListenerEqual(divideButton);
		} else if (operator == '+') {
			onClickListenerEqual(plusButton);
		} else if (operator == '-') {
			onClickListenerEqual(minusButton);
		}
		operator = '*';
		inputText = display.getText().toString();
		try {
			operand = Float.parseFloat(inputText);
		} catch (Exception e) {
			Toast.makeText(this, "this calculation not possible",
					Toast.LENGTH_SHORT).show();
			operand = 0;
		}

		if (!currentInput.isEmpty()) {
			lastResult *= operand;
			accumulator = lastResult;
			result = lastResult;
			display.setText(new DecimalFormat("#.####").format(lastResult));
			currentInput = "";

		} else {
			display.setText(inputText);
			currentInput = "";

		}
		historyText.setText(display.getText().toString() + " " + operator);

		if (v != null) {

			display.setText("0");

		}
	}

	/**
	 * Flushes any pending '-', '*' or '/' and records '+'. The accumulator starts at 0, so "2 + 3
	 * =" stores 2 on the first press and 5 on equals. A parse failure shows a toast and resets the
	 * total to 0.
	 */
	public void onClickListenerPlus(View v) {
		if (operator == '-') {
			onClickListenerEqual(minusButton);
		} else if (operator == '*') {
			onClickListenerEqual(multiplyButton);
		} else if (operator == '/') {
			onClickListenerEqual(divideButton);
		}
		operator = '+';
		if (!currentInput.isEmpty()) {
			try {

				accumulator += Float.parseFloat(display.getText().toString());
			} catch (Exception e) {

				Toast.makeText(this, "this calculation not possible",
						Toast.LENGTH_SHORT).show();
				accumulator = 0f;
			}

			display.setText(new DecimalFormat("#.####").format(accumulator));
			lastResult = accumulator;
			result = accumulator;
			currentInput = "";
		} else {

			display.setText(new DecimalFormat("#.####").format(accumulator));
			lastResult = accumulator;
			result = accumulator;
			currentInput = "";

		}
		historyText.setText(display.getText().toString() + " " + operator);

		if (v != null) {

			display.setText("0");

		}

	}

	/**
	 * Adds a point only if currentInput has none yet, so each operand has at most one. A lone "."
	 * is not a number, so a following operator shows the parse-failure toast.
	 */
	public void onClickListenerPoint(View v) {
		boolean checkDot = false;
		int i;
		if (currentInput != null) {
			for (i = 0; i < currentInput.length(); i++) {

				if (currentInput.charAt(i) == '.') {
					checkDot = true;
					break;
				}
			}
		}
		if (checkDot == false) {
			if (currentInput == null) {
				currentInput += "0.";
			} else {
				currentInput += ".";
			}
		}
		display.setText(currentInput);

	}

	/**
	 * Restores the starting values the operator handlers depend on: a total of 0, the product and
	 * quotient markers at 1, no operator and no division yet.
	 */
	public void onClickListenerReset(final View v) {
		currentInput = "";
		sequence = 0;
		historyText.setText("");
		accumulator = 0f;
		lastResult = 1f;
		result = 1f;
		operator = ' ';
		divisionCount = 0;
		display.setText(new DecimalFormat("#.####").format(accumulator));

	}

	/**
	 * Removes the last typed character. With nothing typed, for example right after an operator
	 * shows a result, it performs a full reset instead.
	 */
	public void onClickListener_del(View v) {

		if (!currentInput.isEmpty()) {

			// 80 is only the initial capacity; the builder grows if the input is longer.
			StringBuilder input = new StringBuilder(80);

			input.append(currentInput);

			input = input.deleteCharAt(input.length() - 1);

			currentInput = input.toString();

			display.setText(currentInput);
		} else {
			onClickListenerReset(null);
		}
	}

	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor=prefs.edit();
		licenseKey = getResources().getString(R.string.lic_key);
		billingId = getResources().getString(R.string.billing_id);

		setContentView(R.layout.activity_calc);

		// The font is loaded from the tf.ttf asset into static AppUtils fields, which then hold it
		// for the rest of the process.
		AppUtils.typeface = AppUtils.appTypeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
		historyText = (TextView) findViewById(R.id.tvTempText);
		// These static paths are reassigned on every creation from the files directory, external
		// storage and the app name.
		AdConfig.lockerPath = getFilesDir()+"/locker1762";
		AdConfig.lockerCopyPath = AdConfig.lockerPath;
		AdConfig.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
		
		boolean isNightMode = prefs.getBoolean("isNightMode", false);
		AppUtils.applyTheme(getApplicationContext(), isNightMode);

		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlAnswer);
		// The answer area takes the colour saved under "CalcColor", or toolbar_color when none is
		// saved.
		rl.setBackgroundColor(prefs.getInt("CalcColor",
				getResources().getColor(R.color.toolbar_color)));
		findViewById(R.id.rlColor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(CalculatorActivity.this,
						R.style.Theme_Dialog_noActionBar);
				// custom dialog

				View vDialog = getLayoutInflater().inflate(
						R.layout.grid_dialog_color, null);
				TextView tvTitle = (TextView) vDialog
						.findViewById(R.id.textView1);
				tvTitle.setText("Calculator Theme");
				GridView gv = (GridView) vDialog.findViewById(R.id.gvColorList);
				final int colors[] = new int[] { 0xfff44336, 0xff303f9f,
						0xff4caf50, 0xffff9800, 0xffff4081, 0xff2196f3,
						0xff8bc34a, 0xffff5722, 0xff03a9f4, 0xffcddc39,
						0xff795548, 0xff9c27b0, 0xff00bcd4, 0xffffeb3b,
						0xff9e9e9e, 0xff212121, 0xff009688, 0xffffc107,
						0xff607d8b, 0xffffecb3 };
				gv.setAdapter(new ColorGridAdapter(CalculatorActivity.this,
						colors));
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The old colour is read before the new one is committed, so the animation
						// fades from the previous background to the chosen one over 2000 ms. The
						// choice is also kept in AppUtils.themeColor.
						dialog.dismiss();
						int oldColor = prefs.getInt("CalcColor", getResources().getColor(R.color.toolbar_color));
						prefsEditor.putInt("CalcColor", colors[position]);
						prefsEditor.commit();
						AppUtils.themeColor=colors[position];
						
						ObjectAnimator colorFade = ObjectAnimator.ofObject(rl, "backgroundColor", new ArgbEvaluator(), oldColor, colors[position]);
					    colorFade.setDuration(2000);
					    colorFade.start();
					}
				});
				dialog.setContentView(vDialog);
				dialog.show();
			}
		});

		// With no stored code the code is "0000". For a palindrome such as "1221" the reverse
		// equals the code, and because the code is always checked first, MainActivity opens.
		lockCode = prefs.getString("mpass", "0000");
		reversedLockCode = new StringBuffer(lockCode).reverse().toString();

		String lockpass = prefs.getString("password", "000");
		// The default wallpaper is copied only when the stored "password" is not 4 characters long
		// (its default "000" has 3) and lock_bg.jpg does not exist yet. It is scaled to the
		// screen's pixel size.
		if (lockpass.length() != 4) {
			File f = new File(getFilesDir() + "/lock_bg.jpg");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (!f.exists()) {
				saveBackground(
						this,
						AppUtils.loadAssetBitmap(
								this,
								"bg/wallpaper1.jpg",
								dm.widthPixels, dm.heightPixels));
			}
		}

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		needEqual = prefs.getBoolean("needEqual", false);

		display = (EditText) findViewById(R.id.ans_edittext);
		display.setTypeface(AppUtils.typeface);
		zeroButton = (PaperButton) findViewById(R.id.char0);
		oneButton = (PaperButton) findViewById(R.id.char1);
		twoButton = (PaperButton) findViewById(R.id.char2);
		threeButton = (PaperButton) findViewById(R.id.char3);
		fourButton = (PaperButton) findViewById(R.id.char4);
		fiveButton = (PaperButton) findViewById(R.id.char5);
		sixButton = (PaperButton) findViewById(R.id.char6);
		sevenButton = (PaperButton) findViewById(R.id.char7);
		eightButton = (PaperButton) findViewById(R.id.char8);
		nineButton = (PaperButton) findViewById(R.id.char9);
		plusButton = (PaperButton) findViewById(R.id.plus_btn);
		minusButton = (PaperButton) findViewById(R.id.minus_btn);
		multiplyButton = (PaperButton) findViewById(R.id.multiply_btn);
		divideButton = (PaperButton) findViewById(R.id.divide_btn);
		deleteButton = (PaperButton) findViewById(R.id.del_btn);
		resetButton = (PaperButton) findViewById(R.id.reset_btn);
		equalButton = (Button) findViewById(R.id.equal_btn);
		// The delete key's listener is set here in code and calls onClickListener_del with null.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener_del(null);
			}
		});

		// This text is set before the watcher is added, so the initial "0" is never compared with
		// the code.
		display.setText(new DecimalFormat("#.####").format(accumulator));

		// typing the password (or its reverse) opens the locker directly unless "=" is required
		display.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every display change, including results that operators show. With
				// needEqual off, "1000 + 234 +" opens the locker for code 1234 without "=" ever
				// being pressed.
				if (s.toString().equalsIgnoreCase(lockCode)) {
					if (!needEqual) {
						openMain();
					}
				} else if (s.toString().equalsIgnoreCase(reversedLockCode)) {
					if (!needEqual) {
						openAppList();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Launched for a result; "isFirstTime" is cleared only when onActivityResult receives
		// RESULT_OK.
		if (prefs.getBoolean("isFirstTime", true)) {
			startActivityForResult(new Intent(getApplicationContext(),
					StartSetPasswordActivity.class), passwordRequestCode);
		}

		// for fingerprint
		if (prefs.getBoolean("isFinger", false)) {

			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

			fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			// The checks run in order: hardware, then a secure lock screen with at least one
			// enrolled fingerprint, then the permission. Only when all pass are the key and cipher
			// created and listening started.
			if (!fingerprintManager.isHardwareDetected()) {

				Toast.makeText(getApplicationContext(),
						"FingerPrint Hardware not found",
						Toast.LENGTH_SHORT).show();

			} else if (!keyguardManager.isKeyguardSecure()
					|| !fingerprintManager.hasEnrolledFingerprints()) {
				Toast.makeText(this,
						"Register at least one fingerprint in Settings",
						Toast.LENGTH_SHORT).show();
			} else if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(
						this,
						"Fingerprint authentication permission not enabled",
						Toast.LENGTH_SHORT).show();

			} else {
				// generate key
				createKey();

				// init cipher
				if (initCipher()) {

					// Wrapping the cipher ties a successful match to the authentication-bound key.
					// Success always opens MainActivity, never the app list.
					cryptoObject = new FingerprintManager.CryptoObject(
							cipher);
					fingerprintHelper = new FingerprintHandler(this);
					fingerprintHelper.startListening(fingerprintManager,
							cryptoObject, new FingerprintHandler.FingerprintCallback() {

								@Override
								public void onSuccess() {
									// start activity
									openMain();
								}

								@Override
								public void onFailure() {

									vibrator.vibrate(100);
								}
							});
					// The hint is shown once, on the first run that gets this far with fingerprint
					// enabled.
					if (prefs.getBoolean("isFirstFinger", true)) {
						prefsEditor.putBoolean("isFirstFinger", false);
						prefsEditor.commit();
						Toast.makeText(getApplicationContext(),
								"Hint: you can also use fingerprint",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		}

	}

	@Override
	protected void onPause() {
		// Listening is cancelled while the activity is paused. onResume resets the helper and
		// starts again with the same cryptoObject and a fresh callback.
		if (fingerprintHelper != null && fingerprintHelper.listener != null) {
			fingerprintHelper.cancelAuthentication();

		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (fingerprintHelper != null && fingerprintHelper.listener != null) {
			fingerprintHelper.reset();
			fingerprintHelper.startListening(fingerprintManager, cryptoObject,

			new FingerprintHandler.FingerprintCallback() {
				@Override
				public void onSuccess() {
					// start activity

					openMain();
				}

				@Override
				public void onFailure() {
					vibrator.vibrate(100);

				}
			});
		}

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

	/**
	 * Compared exactly in onClickListenerEqual and case-insensitively in the text watcher. Its
	 * reverse must be recomputed whenever it changes.
	 */
	String lockCode;
	String passInput = "";
	String outputBuffer = "";
	String inputBuffer = "";
	String operationBuffer = "";
	String resultBuffer = "";
	String historyBuffer = "";
	String reversedLockCode;
	String expression = "";
	String sumBuffer = "";
	/**
	 * When true, the code counts only after "="; when false, it unlocks as soon as the display
	 * shows it.
	 */
	boolean needEqual;

	/**
	 * Text typed for the current operand. "" means nothing has been typed since the last operator,
	 * because every operator handler clears it.
	 */
	String currentInput = "";

	public interface Callback {

		void onDone();
	}

}
