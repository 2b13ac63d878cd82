/*
 * Shows a lock-pattern screen that does one of three jobs, chosen by the intent action: it records
 * a new pattern drawn twice, checks a drawing against a supplied or stored pattern, or asks the
 * user to copy an animated random captcha pattern. LockPatternView reports each drawing to
 * patternListener, which passes finished patterns to handleNewPattern or verifyPattern. Those
 * methods do the encrypt, decrypt or hash work on a DelayedLoadingTask and then end in
 * finishWithPattern or finishWithResult, which fill resultIntent, notify any ResultReceiver and
 * PendingIntent, and finish. When it guards another app (fromLock) it can also unlock by
 * fingerprint, photograph the user after wrong tries, and show a fake crash cover. onCreate must
 * call readMetaData before updateLayout, because the layout reads stealthMode and captchaDots.
 */
package secret.applock.lockpattern;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.BackGroundsActivity;
import calculator.applock.MyAppLockService;
import calculator.applock.WindowChangeDetectingService;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import lockpattern.utils.InvalidEncrypterException;
import lockpattern.utils.UI;

import unnamed.AppUtils;
import unnamed.CameraPreview;
import unnamed.DelayedLoadingTask;
import unnamed.FingerprintHandler;
import unnamed.ImagePathTransform;
import unnamed.IntruderRecorder;
import unnamed.PatternCodec;
import unnamed.PatternUtils;
import unnamed.PatternSettings;
import unnamed.ThemeAttributes;

public class LockPatternActivity extends Activity 
{
    /**
     * Every action and extra key below starts with this fully qualified class name, so
     * ACTION_CREATE_PATTERN, for example, is the class name followed by ".CREATE_PATTERN". This
     * keeps the keys distinct from extras used by other components in the same intent.
     */
    private static final String TAG = LockPatternActivity.class.getName();
    /**
     * Action to create a new lock pattern.
     */
    public static final String ACTION_CREATE_PATTERN =
            TAG + ".CREATE_PATTERN";

    /**
     * Action to compare the pattern being drawn by the user with the one
     * passed via {@link #EXTRA_PATTERN} or, if none is passed, the stored one.
     */
    public static final String ACTION_COMPARE_PATTERN =
            TAG + ".COMPARE_PATTERN";

    /**
     * Action to verify a drawn pattern against a captcha pattern.
     */
    public static final String ACTION_VERIFY_CAPTCHA =
            TAG + ".VERIFY_CAPTCHA";

    /**
     * The pending intent specified via this extra will be executed when the
     * operation performed at this Activity is cancelled.
     */
    public static final String EXTRA_PENDING_INTENT_CANCELLED =
            TAG + ".PENDING_INTENT_CANCELLED";

    /**
     * The pending intent specified via this extra will be executed when the
     * operation performed at this Activity is successful.
     */
    public static final String EXTRA_PENDING_INTENT_OK =
            TAG + ".PENDING_INTENT_OK";

    /**
     * The pending intent specified via this extra will be executed when the user
     * forgot his lock pattern.
     */
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN =
            TAG + ".PENDING_INTENT_FORGOT_PATTERN";

    /**
     * Extra holding the pattern for {@link #ACTION_CREATE_PATTERN},
     * {@link #ACTION_COMPARE_PATTERN} and {@link #ACTION_VERIFY_CAPTCHA}.
     */
    public static final String EXTRA_PATTERN =
            TAG + ".PATTERN";

    /**
     * Extra returning the number of retries to enter the pattern.
     */
    public static final String EXTRA_RETRY_COUNT =
            TAG + ".RETRY_COUNT";

    /**
     * Extra applicable for all lock pattern actions to handle the ResultReceiver.
     */
    public static final String EXTRA_RESULT_RECEIVER =
            TAG + ".RESULT_RECEIVER";

    /**
     * Extra that can be specified for all lock pattern actions to provide different style resource
     */
    public static final String EXTRA_THEME =
            TAG + ".THEME";

    // OK Button Commands

    enum ButtonOkCommand 
    {
        /**
         * Set while the first drawing of a new pattern is pending. Pressing the confirm button in
         * this state asks for a second drawing and switches okCommand to DONE.
         */
        CONTINUE,
        FORGOT_PATTERN,
        /**
         * Set while the user must redraw to confirm. Pressing the confirm button in this state
         * saves the pattern if autoSavePattern is set and returns the stored form kept in
         * EXTRA_PATTERN.
         */
        DONE
    }

    /**
     * Maximum number of retries to enter the correct pattern. After this number
     * is reached the activity is finished.
     */
    private int maxRetries;

    /**
     * A view group with the cancel button and the confirm button.
     */
    private View footerView;

    /** 
     * The cancel button.
     */
    private Button cancelButton;

    /**
     * The confirm button.
     */
    private Button confirmButton;

    /**
     * Intent set as result for the Activity.
     */
    private Intent resultIntent;

    /**
     * Instructions used at the top the screen.
     */
    private TextView infoText;

    /**
     * The lock pattern view.
     */
    private LockPatternView patternView;

    /**
     * The cancel button click listener.
     */
    private final View.OnClickListener cancelClickListener =
            new View.OnClickListener() 
    {
        @Override
        public void onClick(final View v)
        {
            // Cancelling goes through finishWithResult rather than a bare finish, so the cancel
            // PendingIntent and the ResultReceiver are still told, and for the compare action the
            // failure count is attached.
            finishWithResult(Activity.RESULT_CANCELED);
        }
    };

    /**
     * The confirm button click listener.
     */
    private final View.OnClickListener okClickListener =
            new View.OnClickListener() 
    {
        /**
         * Asks to redraw a new pattern or finishes with it when creating,
         * sends the forgot pattern intent when comparing.
         */
        @Override
        public void onClick(final View v)
        {
            // The button's meaning depends on the action. For create it is Continue or Confirm;
            // for compare it is the forgot-pattern button that updateLayout shows only when a
            // forgot PendingIntent was supplied.
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
            {
                if (okCommand == ButtonOkCommand.CONTINUE) 
                {
                    // EXTRA_PATTERN already holds the encrypted or hashed first drawing written by
                    // handleNewPattern. It stays in the intent so that the next drawing is checked
                    // against it. The button stays disabled until that check passes.
                    okCommand = ButtonOkCommand.DONE;
                    patternView.clearPattern();
                    infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                    confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                    // do not notify the new pattern yet, we have to ask the user to re-draw it to confirm it
                    confirmButton.setEnabled(false);
                }
                else 
                {
                    // The extra holds the encrypted or hashed form produced by handleNewPattern,
                    // not raw cells. That form is what gets saved to PatternSettings and returned
                    // to the caller.
                    final char[] pattern =
                            getIntent().getCharArrayExtra(EXTRA_PATTERN);
                    // onCreate sets the auto-save preference to true before readMetaData runs, so
                    // this is true unless the activity meta-data key autoSavePattern overrides it.
                    if (autoSavePattern) 
                    {
                        PatternSettings.SecurityPrefs.setPattern(
                                LockPatternActivity.this, pattern);
                    }
                    finishWithPattern(pattern);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
            {
                try 
                {
                    // The caller's forgot-pattern intent is sent if one exists. Any failure to
                    // send it is only logged, and the activity still finishes with code 3.
                    final PendingIntent pendingIntent =
                            getIntent().getParcelableExtra(
                                    EXTRA_PENDING_INTENT_FORGOT_PATTERN);
                    if (pendingIntent != null) 
                    {
                        pendingIntent.send();
                    }
                } catch (Throwable t) 
                {
                    Log.e(TAG, "Error sending pending intent: null", t);
                }
                // result code 3: forgot pattern
                finishWithResult(3);
            }
        }
    };

    /**
     * The pattern listener that responds according to a user choice when a
     * pattern has been selected.
     */
    private final LockPatternView.OnPatternListener patternListener =
            new LockPatternView.OnPatternListener() 
    {
        @Override
        public void onPatternCleared()
        {
            // Removes any clear that is still scheduled, so an old clearPatternRunnable cannot
            // wipe the view again once it has already been reset.
            patternView.removeCallbacks(clearPatternRunnable);

            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
            {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                confirmButton.setEnabled(false);
                // While still on the first drawing, the recorded first pattern is dropped, so the
                // next completion is treated as a fresh pattern and not as a confirmation. In DONE
                // it is kept for comparison.
                if (okCommand == ButtonOkCommand.CONTINUE) 
                {
                    getIntent().removeExtra(EXTRA_PATTERN);
                    infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                }
                else
                {
                    infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
            {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // fromReset comes from the "fromReset" intent extra. When it is set, the message
                // asks for the old pattern instead of the plain unlock prompt.
                if(fromReset){
                    infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                }else {
                    infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) 
            {
                infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                // After a clear, the captcha target stored in the intent is replayed in Animate
                // mode, so the user sees again what to copy.
                patternView.setPattern(LockPatternView.DisplayMode.Animate,
                        getIntent().getParcelableArrayListExtra(EXTRA_PATTERN));
            }
        }

        @Override
        public void onPatternStarted()
        {
            // Starting a new drawing cancels a pending delayed clear, so the wrong pattern from
            // the last try cannot be wiped halfway through the new one.
            patternView.removeCallbacks(clearPatternRunnable);

            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
            {
                infoText.setText(R.string.alp_42447968_msg_release_finger_when_done);
                confirmButton.setEnabled(false);
                if (okCommand == ButtonOkCommand.CONTINUE) 
                {
                    // erase the pattern from intent if we are re-drawing
                    getIntent().removeExtra(EXTRA_PATTERN);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
            {
                if(fromReset){
                    infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                }else {
                    infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) 
            {
                infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        // Cells added during drawing are ignored; only the completed pattern is acted on.
        @Override
        public void onPatternProgress(final List<LockPatternView.Cell> pattern)
        {
        }

        @Override
        public void onPatternCompleted(final List<LockPatternView.Cell> pattern)
        {
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
            {
                handleNewPattern(pattern);
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
            {
                verifyPattern(pattern);
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) 
            {
                // A completion reported while the view is still in Animate mode, showing the
                // captcha, is not verified. This keeps the demonstration from counting as an
                // attempt.
                if (!LockPatternView.DisplayMode.Animate.equals(patternView.getDisplayMode())) 
                    verifyPattern(pattern);
            }
        }
    };

    /**
     * Clear the pattern.
     */
    private final Runnable clearPatternRunnable =
            new Runnable() 
    {
        @Override
        public void run()
        {
            // Clears the view and then calls the cleared handler directly. That handler resets the
            // message, the display mode and the create-mode extras for the current action.
            patternView.clearPattern();
            patternListener.onPatternCleared();
        }
    };

    /**
     * The command clicked by the user.
     */
    private ButtonOkCommand okCommand;

    /**
     * The crypto used to encrypt the pattern.
     */
    private PatternCodec encrypter;

    /**
     * Whether a confirmed new pattern is written to PatternSettings; read in readMetaData.
     */
    private boolean autoSavePattern;
    /**
     * When set, drawn lines are hidden. The captcha action is always excluded, because the user
     * must see what they copy.
     */
    private boolean stealthMode;
    /**
     * Number of cells in the random captcha pattern that updateLayout generates when the intent
     * has none.
     */
    private int captchaDots;
    /**
     * Minimum cell count for a new pattern. Shorter drawings are rejected in handleNewPattern
     * before any encryption is done.
     */
    private int minDots;

    /**
     * Currently running pattern task, cancelled in {@link #onDestroy()} and
     * when going back.
     */
    private DelayedLoadingTask<Void, Void, Object> currentTask;

    /**
     * The number of failed tries.
     */
    private int failedTries = 0;
    /**
     * Touch X positions on the fake cover button at press and release. Their difference decides
     * whether the swipe hides the cover.
     */
    protected int downX;
    protected int upX;
    /**
     * Swipe distance in pixels needed to hide the fake cover. It is set to 45 percent of the
     * button width after layout, with a fallback of 200.
     */
    private int swipeThreshold;
    private View progressBar;

    /**
     * Default shared preferences. They hold the user options such as isSelfie, tryCount, isMute,
     * isFinger and isFakeCover, and the flags this screen writes back.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Fingerprint state: a key in AndroidKeyStore is created, a cipher is initialised with it, and
     * the cipher is wrapped in cryptoObject for FingerprintHandler. These stay null unless
     * fingerprint unlock was set up in onCreate.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    FingerprintHandler fingerprintHelper;

    /**
     * When true, the guarded package is released by removing it from
     * WindowChangeDetectingService.lockedPackages instead of through the broadcast or the
     * MyAppLockService list.
     */
    boolean fromAccess;
    /**
     * Set when this screen guards another app or radio. It enables the fingerprint unlock, the
     * selfie capture and the fake cover, and it sends the back key to the home screen.
     */
    boolean fromLock;
    RelativeLayout mainLayout;
    /**
     * Guarded package from the "packName" extra. When null, the header is hidden and nothing is
     * released on success.
     */
    private String packageName;

    boolean fromReset;
    /**
     * Display size in pixels. It is used as the target size when decoding the captured photo.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Wi-Fi and Bluetooth lock modes from the intent. They change the header, the photo title and
     * what a successful unlock re-enables.
     */
    boolean useWifi;
    boolean useBluetooth;
    CameraPreview cameraPreview;
    Camera camera;
    /**
     * Degrees the captured JPEG must be turned to match the display, computed when the camera
     * opens.
     */
    int cameraRotation;
    /**
     * Folder in private storage where intruder photos are saved; it ends with a slash so a file
     * name can be appended.
     */
    String selfieDir;
    /**
     * Wrong-try number that triggers the photo, from the "tryCount" preference, which defaults to
     * 1.
     */
    int selfieTriggerCount;
    /**
     * Incremented on every wrong try. Because the check is for equality, a photo is taken at most
     * once per activity instance.
     */
    private int captureCount;
    /**
     * From "isMute", which defaults to true. When false, the system stream is muted before the
     * photo and unmuted after it is saved; when true, audio is left as it is.
     */
    boolean muted;
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
        }
    };

    /**
     * Checks a finished drawing on a DelayedLoadingTask bound to progressBar. The task is kept in
     * currentTask so onDestroy and the back key can cancel it. A null pattern does nothing at all,
     * and no try is counted.
     */
    private void verifyPattern(final List<LockPatternView.Cell> pattern)
    {
        if (pattern != null)
        {
            currentTask =
                    new DelayedLoadingTask<Void, Void, Object>(this, progressBar) 
            {
                @Override
                protected Object doInBackground(final Void... params) 
                {
                    // returns true if the pattern is correct
                    if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
                    {

                        // A pattern passed by the caller takes priority; otherwise the one saved
                        // in PatternSettings is used. If neither exists, the task returns false
                        // and the drawing counts as a failed try.
                        char[] patternArray =
                                getIntent().getCharArrayExtra(
                                        EXTRA_PATTERN);
                        if (patternArray == null) 
                        {
                            patternArray =
                                    PatternSettings.SecurityPrefs.getPattern(
                                            LockPatternActivity.this);
                        }
                        if (patternArray != null) 
                        {
                            // With an encrypter, the stored value is decrypted to cells and
                            // compared as lists. Without one, the drawing is hashed and the char
                            // arrays are compared. The stored form must therefore match whichever
                            // mode readMetaData selected.
                            if (encrypter != null) 
                            {
                                // decrypt the stored pattern and compare with
                                // the one being drawn
                                return pattern.equals(encrypter.decrypt(
                                        LockPatternActivity.this, patternArray));
                            }
                            else 
                            {
                                // calculate the hash of the pattern being
                                // drawn and compares with the stored one
                                final String patternString =
                                        PatternUtils.hash(pattern);
                                return Arrays.equals(patternArray, patternString.toCharArray());
                            }
                        }
                    }
                    else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()))
                    {
                        // The captcha is compared cell by cell against the random pattern that
                        // updateLayout placed in the intent.
                        final ArrayList<LockPatternView.Cell> intentPattern =
                                getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                        return pattern.equals(intentPattern);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(final Object result) 
                {
                    super.onPostExecute(result);
                    // doInBackground always returns a Boolean on both branches, so this cast
                    // holds.
                    if ((Boolean) result)
                    {
                        // call an intent and exit the activity
                        // with the result code OK
                        try 
                        {
                            // On a correct Wi-Fi or Bluetooth lock, the matching disabled flag is
                            // cleared in preferences and the radio is switched back on. A failure
                            // only shows a toast, and the unlock still completes.
                            if(useWifi)
                            {
                                prefsEditor.putBoolean("wifiDisabled",false);
                                prefsEditor.commit();
                                ((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
                            }
                            else if(useBluetooth)
                            {
                                prefsEditor.putBoolean("btDisabled",false);
                                prefsEditor.commit();
                                BluetoothAdapter.getDefaultAdapter().enable();
                            }
                        } 
                        catch (Exception e) 
                        {
                            Toast.makeText(getApplicationContext(), "not able to start "+(useWifi?"WiFi":"Bluetooth"), Toast.LENGTH_SHORT).show();
                        }
                        // Null is passed because only the create action returns a pattern. For
                        // compare and captcha, finishWithPattern reports the retry count instead.
                        finishWithPattern(null);
                    }
                    else 
                    {
                        // The running count is written into resultIntent on every failure, so a
                        // later cancel or back press also carries it.
                        failedTries++;
                        resultIntent.putExtra(EXTRA_RETRY_COUNT, failedTries);
                        // For example, with maxRetries at 3, the first two wrong drawings show
                        // Wrong and clear after one second, and the third ends the activity with
                        // result code 2.
                        if (failedTries >= maxRetries) 
                        {
                            Toast.makeText(getApplicationContext(),
                                    "Maximum Try Over",
                                    Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            // result code 2: too many failed tries
                            finishWithResult(2);
                        }
                        else
                        {
                            // Every wrong try counts toward the intruder photo; startSelfieCapture
                            // decides whether this try is the one that triggers it.
                            startSelfieCapture();
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            infoText.setText(R.string.alp_42447968_msg_try_again);
                            // clear the wrong pattern
                            patternView.postDelayed(clearPatternRunnable, 1000L);
                        }
                    }
                }

            };
            currentTask.execute();
        }
    }

    /**
     * Success exit. For create, the stored pattern form is returned. For other actions, the retry
     * count includes the successful try: two failures and then a success report 3. The guarded
     * package is then released, RESULT_OK is set, the ResultReceiver gets the same data, the OK
     * PendingIntent is sent with resultIntent, and the activity finishes.
     */
    private void finishWithPattern(final char[] pattern) 
    {
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
        {
            resultIntent.putExtra(EXTRA_PATTERN, pattern);
        }
        else 
        {
            resultIntent.putExtra(EXTRA_RETRY_COUNT, failedTries + 1);
            if (packageName != null)
            {
                // Launches from the accessibility path edit WindowChangeDetectingService's list
                // directly. Other launches broadcast an action made of this app's package name
                // plus ".removeapp", carrying the guarded package in "packName".
                if (fromAccess) 
                {
                    WindowChangeDetectingService.lockedPackages.remove(packageName);
                }
                else
                {
                    Intent removeIntent = new Intent(getPackageName()+".removeapp");
                    removeIntent.putExtra("packName", packageName);
                    sendBroadcast(removeIntent);
                }
            }
        }
        setResult(Activity.RESULT_OK, resultIntent);
        final ResultReceiver resultReceiver = getIntent().getParcelableExtra(
                EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) 
        {
            final Bundle resultData = new Bundle();
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
            {
                resultData.putCharArray(EXTRA_PATTERN, pattern);
            }
            else
            {
                resultData.putInt(EXTRA_RETRY_COUNT, failedTries +1);
            }
            resultReceiver.send(Activity.RESULT_OK, resultData);
        }
        // Send the pending intent
        final PendingIntent pendingIntent =
                getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
        if (pendingIntent != null) 
        {
            try 
            {
                // A failure to send is only logged, so finish still runs and the result set above
                // still reaches the caller.
                pendingIntent.send(this, Activity.RESULT_OK,
                        resultIntent);
            } catch (Throwable t) 
            {
                Log.e(TAG, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }
        finish();
    }

    /**
     * Exit used for cancel, too many tries (code 2) and forgot pattern (code 3). Only the compare
     * action attaches the failure count, so for the other actions the ResultReceiver gets a null
     * Bundle. The cancelled PendingIntent is sent with whatever code is passed in.
     */
    private void finishWithResult(final int resultCode) 
    {
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
        {
            resultIntent.putExtra(EXTRA_RETRY_COUNT, failedTries);
        }

        setResult(resultCode, resultIntent);
        final ResultReceiver resultReceiver = getIntent().getParcelableExtra(
                EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) 
        {
            Bundle resultData = null;
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
            {
                resultData = new Bundle();
                resultData.putInt(EXTRA_RETRY_COUNT, failedTries);
            }
            resultReceiver.send(resultCode, resultData);
        }
        // Send the pending intent
        final PendingIntent pendingIntent =
                getIntent().getParcelableExtra(
                        EXTRA_PENDING_INTENT_CANCELLED);
        if (pendingIntent != null) 
        {
            try 
            {
                pendingIntent.send(this, resultCode, resultIntent);
            } catch (Throwable t) 
            {
                Log.e(TAG, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }
        finish();
    }

    /**
     * Handles a drawing made in create mode and picks one of three cases. If it is too short, it
     * is rejected. If a first drawing is already stored in the intent, this drawing is checked
     * against it. Otherwise this drawing is encrypted or hashed and stored as the first drawing.
     */
    private void handleNewPattern(final List<LockPatternView.Cell> pattern) 
    {
        // For example, with minDots at 4, a three-cell drawing shows Wrong with the connect-4-dots
        // message and is cleared after 1000 ms, and nothing is stored.
        if (pattern.size() < minDots) 
        {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // minDots is given both as the plural quantity and as the format argument, so the
            // message reads correctly for singular and plural counts.
            infoText.setText(getResources().getQuantityString(
                    R.plurals.alp_42447968_pmsg_connect_x_dots,
                    minDots, Integer.valueOf(minDots)));
            patternView.postDelayed(clearPatternRunnable, 1000L);
        }
        else if (getIntent().hasExtra(EXTRA_PATTERN)) 
        {
            currentTask =
                    new DelayedLoadingTask<Void, Void, Object>(this, progressBar) 
            {
                @Override
                protected Object doInBackground(final Void... params) 
                {
                    // The confirmation drawing is checked with the same rule as verifyPattern,
                    // against the first drawing's stored form rather than against PatternSettings.
                    return encrypter != null
                            ? pattern.equals(encrypter.decrypt(LockPatternActivity.this,
                            getIntent().getCharArrayExtra(EXTRA_PATTERN)))
                            : Arrays.equals(getIntent().getCharArrayExtra(EXTRA_PATTERN),
                            PatternUtils.hash(pattern).toCharArray());
                }

                @Override
                protected void onPostExecute(final Object result) 
                {
                    super.onPostExecute(result);
                    if ((Boolean) result) 
                    {
                        infoText.setText(
                                R.string.alp_42447968_msg_your_new_unlock_pattern);
                        confirmButton.setEnabled(true);
                    }
                    else
                    {
                        // A mismatch keeps the stored first drawing, so the user can retry the
                        // confirmation without starting over.
                        infoText.setText(
                                R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                        confirmButton.setEnabled(false);
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        patternView.postDelayed(clearPatternRunnable, 1000L);
                    }
                }

            };
            currentTask.execute();
        }
        else
        {
            currentTask =
                    new DelayedLoadingTask<Void, Void, Object>(this, progressBar) 
            {
                @Override
                protected Object doInBackground(final Void... params) 
                {
                    return encrypter != null ? encrypter.encrypt(
                            LockPatternActivity.this, pattern)
                            : PatternUtils.hash(pattern).toCharArray();
                }

                @Override
                protected void onPostExecute(final Object result) 
                {
                    super.onPostExecute(result);
                    // The first drawing is kept as an intent extra rather than a field.
                    // okClickListener, the redraw handlers and this method all find it through
                    // hasExtra and getCharArrayExtra.
                    getIntent().putExtra(EXTRA_PATTERN, (char[]) result);
                    infoText.setText(R.string.alp_42447968_msg_pattern_recorded);
                    confirmButton.setEnabled(true);
                }

            };
            currentTask.execute();
        }
    }

    /**
     * Each setting is read from this activity's manifest meta-data when that key is present, and
     * otherwise from PatternSettings. If the activity info cannot be loaded, metaData stays null
     * and every value comes from the preferences.
     */
    private void readMetaData()
    {
        ActivityInfo activityInfo = null;
        try 
        {
            activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        Bundle metaData = null;
        // check the parameters for min wired dots
        if (activityInfo != null) metaData = activityInfo.metaData;
        if (metaData != null && metaData.containsKey("minWiredDots"))
        {
            minDots = PatternSettings.DisplayPrefs.resolveMinWiredDots(this,
                    metaData.getInt("minWiredDots"));
        }
        else
        {
            minDots = PatternSettings.DisplayPrefs.getMinWiredDots(this);
        }
        // max number of retries
        if (metaData != null && metaData.containsKey("maxRetries"))
        {
            maxRetries = PatternSettings.DisplayPrefs.resolveMaxRetries(this,
                    metaData.getInt("maxRetries"));
        }
        else
        {
            maxRetries = PatternSettings.DisplayPrefs.getMaxRetries(this);
        }
        if (metaData != null && metaData.containsKey("autoSavePattern"))
        {
            this.autoSavePattern = metaData.getBoolean("autoSavePattern");
        }
        else
        {
            this.autoSavePattern = PatternSettings.SecurityPrefs.isAutoSavePattern(this);
        }
        if (metaData != null && metaData.containsKey("captchaWiredDots"))
        {
            this.captchaDots = PatternSettings.DisplayPrefs.resolveCaptchaWiredDots(this,
                    metaData.getInt("captchaWiredDots"));
        }
        else
        {
            this.captchaDots = PatternSettings.DisplayPrefs.getCaptchaWiredDots(this);
        }
        if (metaData != null && metaData.containsKey("stealthMode"))
        {
            this.stealthMode = metaData.getBoolean("stealthMode");
        }
        else
        {
            this.stealthMode = PatternSettings.DisplayPrefs.isStealthMode(this);
        }
        final char[] encrypterClass;
        if (metaData != null && metaData.containsKey("encrypterClass"))
        {
            final String encrypterClassName =
                    metaData.getString("encrypterClass");
            encrypterClass = encrypterClassName.toCharArray();
        }
        else
        {
            encrypterClass = PatternSettings.SecurityPrefs.getEncrypterClass(this);
        }

        // The encrypter class is looaded by name through the activity's class loader without
        // static initialisation, then created with its no-argument constructor; it must implement
        // PatternCodec. Any failure leaves encrypter null, so patterns are hashed with
        // PatternUtils.hash instead.
        if (encrypterClass != null)
        {
            // instantiated the custom encrypter

            try 
            {
                final ClassLoader classLoader = getClassLoader();
                final Class<?> encrypterClazz = Class.forName(new String(encrypterClass),
                        false, classLoader);
                encrypter = (PatternCodec)
                        encrypterClazz.newInstance();
            }
            catch (final Throwable t)
            {
                new InvalidEncrypterException();
            }
        }
    }

    /**
     * Returns a new bitmap turned by the given number of degrees with filtering; the input bitmap
     * is not recycled. A 90-degree turn of a 640x480 image yields 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) 
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Updates the activity layout according to the stealth mode preference.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void updateLayout()
    {
        // The current text, button state, display mode and drawn cells are read before
        // setContentView replaces the views, so a configuration change keeps the user's progress.
        // On the first call from onCreate, all four are null.
        final CharSequence savedInfoText;
        if (infoText != null)
        {
            savedInfoText = infoText.getText();
        }
        else
        {
            savedInfoText = null;
        }
        final Boolean savedIsEnabled;
        if (confirmButton != null)
        {
            savedIsEnabled = confirmButton.isEnabled();
        }
        else
        {
            savedIsEnabled = null;
        }
        final LockPatternView.DisplayMode savedDisplayMode;
        if (patternView != null)
        {
            savedDisplayMode = patternView.getDisplayMode();
        }
        else
        {
            savedDisplayMode = null;
        }
        final List<LockPatternView.Cell> savedPattern;
        if (patternView != null)
        {
            savedPattern = patternView.getPattern();
        }
        else
        {
            savedPattern = null;
        }

        // On Lollipop and later, the window draws its own system bar background so the status bar
        // can be set to black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.alp_42447968_lock_pattern_activity);
        // When a guarded package is given, its icon and label are loaded for the header in a
        // background task; otherwise the header is hidden.
        packageName = getIntent().getStringExtra("packName");

        if (packageName != null)
        {
            new LoadAppInfoTask(packageName).execute(new Void[0]);
        } 
		else
        {
            findViewById(R.id.llAppInfo).setVisibility(View.GONE);
        }

        UI.adjustWindow(getWindow());

        // The lock background is read from lock_bg.jpg in private storage. The lock_bg drawable is
        // shown while it loads, dark grey is shown if the load fails, and the path-based signature
        // is passed to Glide's cache key.
        File file = new File(getFilesDir() + "/lock_bg.jpg");

        String path = Uri.fromFile(file).toString();

        Glide
                .with(
                        getApplicationContext())
                .load(file)
                .asBitmap()
                .centerCrop()
                .placeholder(
                        R.drawable.lock_bg)
                .signature(new ImagePathTransform(path))
                .error(new ColorDrawable(Color.DKGRAY))
                .into((ImageView) findViewById(R.id.imageView1));

        infoText = (TextView) findViewById(R.id.alp_42447968_textview_info);
        patternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        footerView = findViewById(R.id.alp_42447968_viewgroup_footer);
        cancelButton = (Button) findViewById(R.id.alp_42447968_button_cancel);
        confirmButton = (Button) findViewById(R.id.alp_42447968_button_confirm);
        progressBar = findViewById(R.id.alp_42447968_view_group_progress_bar);
        progressBar.setOnClickListener(progressClickListener);
        // On large and extra-large screens, the pattern view is resized to a square of the
        // dimension resource size; other sizes keep the layout's size.
        final int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize)
        {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                final int newSize = getResources().getDimensionPixelSize(
                        R.dimen.alp_42447968_lockpatternview_size);
                final ViewGroup.LayoutParams layoutParams = patternView.getLayoutParams();
                layoutParams.width = newSize;
                layoutParams.height = newSize;
                patternView.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }

        boolean hapticEnabled = false;
        try
        {
            // Haptic feedback follows the system setting and stays off if the setting cannot be
            // read.
            hapticEnabled = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        patternView.setTactileFeedbackEnabled(hapticEnabled);

        if (stealthMode && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()))
        {
            patternView.setInStealthMode(true);

            this.patternView.setOnPatternListener(patternListener);

            // restore the saved pattern and text
            if (savedPattern != null && savedDisplayMode != null && !ACTION_VERIFY_CAPTCHA
                    .equals(getIntent().getAction()))
            {
                this.patternView.setPattern(savedDisplayMode, savedPattern);
            }
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
            {
                cancelButton.setOnClickListener(cancelClickListener);
                confirmButton.setOnClickListener(okClickListener);
                cancelButton.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                if (savedInfoText == null) 
                {
                    infoText.setText(savedInfoText);
                }
                else
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                }
                if (okCommand == null) 
                {
                    okCommand = ButtonOkCommand.CONTINUE;
                }
                switch (okCommand) 
                {
                    case CONTINUE:
                        confirmButton.setText(R.string.alp_42447968_cmd_continue);
                        break;
                    case DONE:
                        confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                        break;
                }
                if (savedIsEnabled != null) 
                {
                    confirmButton.setEnabled(savedIsEnabled);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
            {
                if (TextUtils.isEmpty(savedInfoText))
                {
                    infoText.setText(savedInfoText);
                }
                else
                {
                    if(fromReset){
                        infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                    }else {
                        infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                    }
                }
                if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) 
                {
                    confirmButton.setOnClickListener(okClickListener);
                    confirmButton.setText(R.string.alp_42447968_cmd_forgot_pattern);
                    confirmButton.setEnabled(true);
                    footerView.setVisibility(View.VISIBLE);
                }
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) 
            {
                infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                final ArrayList<LockPatternView.Cell> intentPattern;
                if (!getIntent().hasExtra(EXTRA_PATTERN)) 
                {
                    intentPattern = PatternUtils.randomPattern(captchaDots);
                    getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, intentPattern);
                }
                else
                {
                    intentPattern = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                }
                patternView.setPattern(LockPatternView.DisplayMode.Animate, intentPattern);
            }
        }

        // Stealth mode applies to every action except the captcha. The listener is attached after
        // each setContentView because the view is new every time.
        patternView.setInStealthMode(stealthMode && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()));
        this.patternView.setOnPatternListener(patternListener);
        // restore pattern and text

        patternView.setPattern(savedDisplayMode, savedPattern);
        // In create mode, the footer with both buttons is shown. okCommand defaults to CONTINUE on
        // the first layout and keeps its value across rebuilds, so the button label matches the
        // current step.
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) 
        {
            cancelButton.setOnClickListener(cancelClickListener);
            confirmButton.setOnClickListener(okClickListener);
            cancelButton.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            if (savedInfoText == null)
            {
                infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
            }
            else
            {
                infoText.setText(savedInfoText);
            }
            if (okCommand == null) 
            {
                okCommand = ButtonOkCommand.CONTINUE;
            }
            switch (okCommand) 
            {
                case CONTINUE:
                    confirmButton.setText(R.string.alp_42447968_cmd_continue);
                    break;
                case DONE:
                    confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                    break;
            }
            if (savedIsEnabled != null) 
            {
                confirmButton.setEnabled(savedIsEnabled);
            }
        }
        else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) 
        {
            // On a rebuild, the compare message shown before is kept. On a fresh layout, the
            // message depends on fromReset.
            if (!TextUtils.isEmpty(savedInfoText)) 
            {
                infoText.setText(savedInfoText);
            }
            else 
            {
                if(fromReset) 
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                } 
                else 
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
            // The confirm button becomes the forgot-pattern button only when the caller supplied a
            // forgot PendingIntent; otherwise the footer stays as the layout defines it.
            if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) 
            {
                confirmButton.setOnClickListener(okClickListener);
                confirmButton.setText(R.string.alp_42447968_cmd_forgot_pattern);
                confirmButton.setEnabled(true);
                footerView.setVisibility(View.VISIBLE);
            }
        }
        else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) 
        {
            infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            final ArrayList<LockPatternView.Cell> intentPattern;
            // The random captcha is generated once and stored in the intent. Rebuilds and clears
            // replay the same pattern, and verifyPattern compares against it.
            if (!getIntent().hasExtra(EXTRA_PATTERN)) 
            {
                intentPattern = PatternUtils.randomPattern(captchaDots);
                getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, intentPattern);
            }
            else 
            {
                intentPattern = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
            }
            patternView.setPattern(LockPatternView.DisplayMode.Animate, intentPattern);
        }
    }

    /**
     * Fingerprint success path. It re-enables a locked radio the same way verifyPattern does, then
     * runs the reveal animation, whose end listener releases the guarded package and finishes.
     * This path sets no result and sends no PendingIntent.
     */
    private void onFingerprintAuthenticated() 
    {
        try
        {
            if(useWifi)
            {
                prefsEditor.putBoolean("wifiDisabled",false);
                prefsEditor.commit();
                ((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
            }
            else if(useBluetooth)
            {
                prefsEditor.putBoolean("btDisabled",false);
                prefsEditor.commit();
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        }
        catch (Exception e) 
        {
            Toast.makeText(getApplicationContext(), "not able to start "+(useWifi?"WiFi":"Bluetooth"), Toast.LENGTH_SHORT).show();
        }

        // Posted to mainLayout so the reveal runs after layout, when the view has a width and
        // height to size the circle from.
        mainLayout.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                    revealView(mainLayout);
                }
                catch (Exception ex)
                {
                    // If the reveal throws, the release and finish are done directly with the
                    // fade-out transition. Wi-Fi and Bluetooth locks release no package.
                    if (!useWifi && !useBluetooth) 
                    {
                        if (fromAccess)
                            WindowChangeDetectingService.lockedPackages.remove(packageName);
                        else if (MyAppLockService.class != null && MyAppLockService.instance != null && MyAppLockService.lockedPackages != null)
                            MyAppLockService.lockedPackages.remove(packageName);
                    }
                    LockPatternActivity.this.finish();
                    LockPatternActivity.this.overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() 
    {
        // Creates the AES key named "example_key" in AndroidKeyStore for encryption and
        // decryption, using CBC and PKCS7 padding and requiring user authentication, so the cipher
        // built from it needs a fingerprint match. If the KeyStore cannot be obtained, the error
        // is only printed; generator and initialisation failures are rethrown as RuntimeException.
        try 
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try 
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            try 
            {
                // The AndroidKeyStore must be loaded, with null parameters, before it can be used.
                keyStore.load(null);
                keyGenerator.init(new KeyGenParameterSpec.Builder( "example_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
                keyGenerator.generateKey();
            } 
            catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc)
            {
                throw new RuntimeException(exc);
            }
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException exc) {
            throw new RuntimeException("Failed to get KeyGenerator instance", exc);
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher()
    {
        // Builds a cipher with the same transformation the key allows and initialises it for
        // encryption with that key; onCreate then wraps it in a CryptoObject. On any failure, for
        // example a missing key, it shows a toast and returns false, and fingerprint unlock is
        // skipped.
        try
        {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try
        {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("example_key",null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }
        catch (Exception e)
        {

			Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();

            return false;
        }

    }

    /**
     * Receives the JPEG bytes from takePicture and saves them on a background AsyncTask, then
     * restores the system sound on the UI thread.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() 
    {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera)
        {
            new AsyncTask() 
            {
                // Saves the photo. The file name is the current time in yyyy-MM-dd HH_mm_ss form
                // plus .jpg. The raw bytes are written first. They are then decoded at a reduced
                // size, turned by cameraRotation and written over the same file at JPEG quality
                // 90. Finally the file is recorded through IntruderRecorder and "isNew" is set.
                // The nested catch blocks repeat the decode, turn, save and record steps when the
                // raw write throws.
                public Void savePicture(Void... params)
                {
                    String path;
                    String date;
                    Bitmap bitmap;
                    try
                    {
                        File selfieFolder = new File(selfieDir);
                        if (!selfieFolder.exists())
                        {
                            selfieFolder.mkdirs();
                        }
                        // Two failures within the same second produce the same name, so the later
                        // photo overwrites the earlier one.
                        date = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime());
                        path = selfieDir + date + ".jpg";
                        try
                        {
                            FileOutputStream fileOutStream = new FileOutputStream(path);
                            try
                            {
                                fileOutStream.write(data);
                                fileOutStream.close();
                                fileOutStream.flush();
                            }
                            catch (FileNotFoundException ex) 
                            {
                                ex.printStackTrace();

                                // Decode image size
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The first decode only reads the image dimensions, without
                                // allocating pixels, so calculateInSampleSize can pick a reduction
                                // factor before the real decode.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                // The target size given to calculateInSampleSize is the screen
                                // width and the screen height less 100 pixels.
                                options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, (screenHeight - 100));

                                // Decode bitmap with inSampleSize set
                                options.inJustDecodeBounds = false;
                                options.inPurgeable = true;
                                options.inInputShareable = true;

                                Bitmap realImage = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), cameraRotation);

                                FileOutputStream fileOutputStream = new FileOutputStream(path);

                                try
                                {
                                    realImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                    fileOutputStream.close();
                                    fileOutputStream.flush();

                                    IntruderRecorder intruderRecorder = new IntruderRecorder(getApplicationContext());

                                    String title;
                                    // The title is "Wifi" or "Bluetooth" for radio locks,
                                    // otherwise the guarded app's label, or "app lock" if the
                                    // package is not found.
                                    if(useWifi)
                                    {
                                        title = "Wifi";
                                    }
                                    else if(!useBluetooth)
                                    {
                                        try 
                                        {
                                            title = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                                        }
                                        catch (PackageManager.NameNotFoundException e) 
                                        {
                                            title = "app lock";
                                        }
                                    }
                                    else
                                    {
                                        title = "Bluetooth";
                                    }

                                    intruderRecorder.record(path, date, title);
                                    prefsEditor.putBoolean("isNew", true);
                                    prefsEditor.commit();
                                    realImage.recycle();
                                }
                                catch (FileNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                return null;
                            }
                            catch (IOException ex)
                            {
                                ex.printStackTrace();

                                // Decode image size
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, (screenHeight - 100));

                                // Decode bitmap with inSampleSize set
                                options.inJustDecodeBounds = false;
                                options.inPurgeable = true;
                                options.inInputShareable = true;

                                Bitmap realImage = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), cameraRotation);

                                FileOutputStream fileOutputStream = new FileOutputStream(path);
                                realImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                fileOutputStream.close();
                                fileOutputStream.flush();

                                IntruderRecorder intruderRecorder = new IntruderRecorder(getApplicationContext());

                                String title;
                                if(useWifi)
                                {
                                    title = "Wifi";
                                }
                                else if(useBluetooth)
                                {
                                    title = "Bluetooth";
                                }else{
                                    try 
                                    {
                                        title = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                                    }
                                    catch (PackageManager.NameNotFoundException e) 
                                    {
                                        title = "app lock";
                                    }
                                }

                                intruderRecorder.record(path, date, title);
                                prefsEditor.putBoolean("isNew", true);
                                prefsEditor.commit();
                                realImage.recycle();

                                return null;
                            }
                        }
                        catch (FileNotFoundException ex)
                        {
                            ex.printStackTrace();

                            // Decode image size
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, (screenHeight - 100));

                            // Decode bitmap with inSampleSize set
                            options.inJustDecodeBounds = false;
                            options.inPurgeable = true;
                            options.inInputShareable = true;

                            Bitmap realImage = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), cameraRotation);

                            FileOutputStream fileOutputStream = new FileOutputStream(path);
                            realImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                            fileOutputStream.close();
                            fileOutputStream.flush();

                            IntruderRecorder intruderRecorder = new IntruderRecorder(getApplicationContext());

                            String title;
                            if(useWifi)
                            {
                                title = "Wifi";
                            }
                            else if(!useBluetooth)
                            {
                                try 
                                {
                                    title = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                                }
                                catch (PackageManager.NameNotFoundException e) 
                                {
                                    title = "app lock";
                                }
                            }
                            else
                            {
                                title = "Bluetooth";
                            }

                            intruderRecorder.record(path, date, title);
                            prefsEditor.putBoolean("isNew", true);
                            prefsEditor.commit();
                            realImage.recycle();

                            return null;
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();

                            // Decode image size
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, (screenHeight - 100));

                            // Decode bitmap with inSampleSize set
                            options.inJustDecodeBounds = false;
                            options.inPurgeable = true;
                            options.inInputShareable = true;

                            Bitmap realImage = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), cameraRotation);

                            FileOutputStream fileOutputStream = new FileOutputStream(path);
                            realImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                            fileOutputStream.close();
                            fileOutputStream.flush();

                            IntruderRecorder intruderRecorder = new IntruderRecorder(getApplicationContext());

                            String title;
                            if(useWifi)
                            {
                                title = "Wifi";
                            }
                            else if(useBluetooth)
                            {
                                title = "Bluetooth";
                            }else{
                                try 
                                {
                                    title = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                                }
                                catch (PackageManager.NameNotFoundException e) 
                                {
                                    title = "app lock";
                                }
                            }

                            intruderRecorder.record(path, date, title);
                            prefsEditor.putBoolean("isNew", true);
                            prefsEditor.commit();
                            realImage.recycle();

                            return null;
                        }

                        // the raw picture was written, now save a resized and rotated copy over it
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        options.inSampleSize = AppUtils.calculateInSampleSize(options, screenWidth, (screenHeight - 100));
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }

                    Bitmap rotatedImage;
                    try
                    {
                        // If turning the image fails, the unrotated bitmap is saved instead, so a
                        // photo is still recorded.
                        rotatedImage = rotateBitmap(bitmap, cameraRotation);
                    }
                    catch (Exception e)
                    {
                        rotatedImage = bitmap;
                    }

                    try
                    {
                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.close();
                        fileOutputStream.flush();

                        IntruderRecorder intruderRecorder = new IntruderRecorder(getApplicationContext());

                        String title;
                        if(useWifi)
                        {
                            title = "Wifi";
                        }
                        else if(useBluetooth)
                        {
                            title = "Bluetooth";
                        }else{
                            try 
                            {
                                title = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                            }
                            catch (PackageManager.NameNotFoundException e) 
                            {
                                title = "app lock";
                            }
                        }

                        // The record stores the file path, the timestamp string used in the file
                        // name and the lock title; "isNew" is committed after each recorded photo.
                        intruderRecorder.record(path, date, title);
                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        rotatedImage.recycle();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return null;
                }

                // Undoes the mute that startSelfieCapture applies when "isMute" is false; it runs
                // on the UI thread after the save finishes.
                public void unmuteAudio(Void result)
                {
                    if (!muted)
                    {
                        try
                        {
                            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                        }
                        catch (Exception ignored) 
                        {
                        }
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) 
                {
                    // The raw AsyncTask passes an Object array, which is forwarded as Void to
                    // savePicture. The result is always null and only marks completion.
                    return savePicture((Void[])params);
                }

                @Override
                protected void onPostExecute(Object res)
                {
                    unmuteAudio((Void) res);
                }
            }.execute(new Void[0]);
        }
    };


    /**
     * The photo is taken once autofocus reports back, whether or not focus succeeded. An exception
     * from takePicture is swallowed, and no photo is saved.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() 
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            try
            {
                camera.takePicture(shutterCallback, null, pictureCallback);
            }
            catch (Exception e) 
            {

            }
        }
    };

    /**
     * Called on every wrong try. For example, with tryCount at 2, the first wrong try only counts,
     * and the second inflates the camera stub, opens the camera and schedules a photo. Nothing
     * happens unless "isSelfie" (default true) and fromLock are both set.
     */
    public void startSelfieCapture() 
    {
        captureCount++;
        if (captureCount == selfieTriggerCount && prefs.getBoolean("isSelfie", true) && fromLock) 
        {

            // Create an instance of Camera
            try 
            {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.flMain);
                cameraPreview = new CameraPreview(this,
                        ((SurfaceView) ((ViewStub) findViewById(R.id.viewStub1)).inflate().findViewById(R.id.KutCameraFragment)));

                frameLayout.addView(cameraPreview);
                cameraPreview.setKeepScreenOn(true);

                if (camera == null) 
                {
                    int openId;
                    // Camera id 1 is used when at least two cameras exist, otherwise id 0.
                    if (Camera.getNumberOfCameras() < 2) 
                    {
                        openId = 0;
                    } else {
                        openId = 1;
                    }
                    final int openId2 = openId;
                    camera = Camera.open(openId);
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(openId, cameraInfo);
                    // The display rotation index (0 to 3) is converted to degrees and subtracted
                    // from the sensor orientation, and 360 is added to avoid negatives. For
                    // example, sensor 270 with display index 1 gives (270 - 90 + 360) % 360 = 180.
                    cameraRotation = (cameraInfo.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
                    camera.startPreview();

                    // On a camera error, the camera is released and the same id is reopened; the
                    // new instance is not attached to the preview here.
                    camera.setErrorCallback(new Camera.ErrorCallback() 
                    {
                        @Override
                        public void onError(int error, Camera camera) 
                        {
                            LockPatternActivity.this.camera.release();
                            LockPatternActivity.this.camera = Camera.open(openId2);
                        }
                    });
                }
                if (camera != null) 
                    cameraPreview.setCamera(camera);

            } catch (Exception ignored) 
            {
            }
            // The capture starts 1000 ms later on the UI thread. First the system stream is muted,
            // when "isMute" is false and a camera opened. Then autofocus starts, and its callback
            // takes the picture.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                    try
                    {
                        // only a camera that opened takes the picture whose save unmutes again
                        if (!muted && camera != null) 
                        {
                            AudioManager audioManager = (AudioManager) getSystemService(
                                    AUDIO_SERVICE);
                            // mute the audio stream
                            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                        }
                    } catch (Exception e)
                    {

                    }
                    try 
                    {
                        autoFocusCamera();
                    } catch (Exception e) 
                    {

                    }
                }
            }, 1000);
        }
    }

    /**
     * Requires camera to be open. When it is null this throws, and the delayed runnable in
     * startSelfieCapture catches that.
     */
    public void autoFocusCamera()
    {
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request code 999 is the background picker started from rlThemeIcon. On OK, lock_bg.jpg
        // is reloaded with the same Glide settings as updateLayout, so the new picture appears at
        // once.
        if (requestCode == 999 && resultCode == RESULT_OK)
        {
            File file = new File(getFilesDir() + "/lock_bg.jpg");
            String path = Uri.fromFile(file).toString();

            Glide.with(
                    getApplicationContext()).load(file)
                    .asBitmap()
                    .centerCrop()
                    .error(new ColorDrawable(Color.DKGRAY))
                    .signature(new ImagePathTransform(path))
                    .placeholder(
                            R.drawable.lock_bg)
                    .into((ImageView) findViewById(R.id.imageView1));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() 
    {

        // When guarding another app, the home screen is launched first, so leaving does not drop
        // the user back into the guarded app.
        if (fromLock)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    /**
     * Rebuilds the layout on configuration changes.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) 
    {
        // The layout is rebuilt in place rather than by recreating the activity; updateLayout
        // saves and restores the drawing, the text and the button state around setContentView.
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Creates this activity. The intent that starts this activity should specify
     * the action (one of {@link #ACTION_CREATE_PATTERN ACTION_CREATE_PATTERN},
     * {@link #ACTION_COMPARE_PATTERN}
     * or {@link #ACTION_VERIFY_CAPTCHA ACTION_VERIFY_CAPTCHA}).
     *
     * @param savedInstanceState A bundle containing saved details to recover
     * the Activity.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) 
    {

        // The caller's theme and the theme resources overlay are applied before super.onCreate, so
        // the window and the layout inflated later use them.
        if (getIntent().hasExtra(EXTRA_THEME)) 
        {
            setTheme(getIntent().getIntExtra(EXTRA_THEME, R.style.Alp_42447968_Theme_Dark));
        }
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);
        final int resId = ThemeAttributes.resolveResourceId(this, R.attr.alp_42447968_theme_resources);
        getTheme().applyStyle(resId, true);
        super.onCreate(savedInstanceState);

        // Auto-save is forced on at every launch, so readMetaData enables it unless meta-data says
        // otherwise.
        PatternSettings.SecurityPrefs.setAutoSavePattern(this, true);

        boolean stealthMode = getIntent().getBooleanExtra("isStealthMode", false);
        fromLock = getIntent().getBooleanExtra("isFromLock", false);
        fromReset = getIntent().getBooleanExtra("fromReset", false);
        // The stealth extra is written into DisplayPrefs, where readMetaData then reads it, unless
        // the activity meta-data sets stealthMode.
        PatternSettings.DisplayPrefs.setStealthMode(this, stealthMode);

        readMetaData();
        resultIntent = new Intent();
        // RESULT_CANCELED is the default, so any exit that does not go through a finish method
        // reports cancel with the shared resultIntent.
        setResult(Activity.RESULT_CANCELED, resultIntent);
        updateLayout();
        // Preferences and lock-mode extras are read after updateLayout; updateLayout itself does
        // not use prefs or prefsEditor.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        muted = prefs.getBoolean("isMute", true);
        prefsEditor = prefs.edit();
        useWifi = getIntent().getBooleanExtra("wifiLock", false);
        useBluetooth = getIntent().getBooleanExtra("btLock", false);
        selfieDir = getFilesDir() + "/selfieVault/";
        // With the default tryCount of 1, the first wrong try triggers the photo.
        selfieTriggerCount = prefs.getInt("tryCount", 1);

        mainLayout = (RelativeLayout) findViewById(R.id.rll_main);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        boolean isFinger = prefs.getBoolean("isFinger", false);
        // Fingerprint unlock is attempted only when "isFinger" and fromLock are both set. It needs
        // hardware, a secure keyguard with at least one enrolled fingerprint, and the
        // USE_FINGERPRINT permission. When one is missing, a toast explains which, and the pattern
        // remains the only way in.
        if (isFinger && fromLock) 
        {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager)
                    getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected())
            {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            }
            else 
            {
                if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints())
                {
                    Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                }
                else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(this, "Fingerprint authentication permission not enabled", Toast.LENGTH_LONG).show();
                }
                else
                {

                    createKey();
                    if (initCipher())
                    {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        fingerprintHelper = new FingerprintHandler(this);
                        fingerprintHelper.startListening(fingerprintManager, cryptoObject,new FingerprintHandler.FingerprintCallback()
                        {

                            @Override
                            public void onSuccess()
                            {
                                onFingerprintAuthenticated();
                            }

                            @Override
                            public void onFailure()
                            {

                            }

                        });

                    }
                }
            }

        }

        // When "isFakeCover" and fromLock are both set, a stub is inflated over the screen,
        // showing a stopped-app message named after the guarded app, or Wi-Fi or Bluetooth. "App"
        // is used when the label cannot be found.
        boolean isFake = prefs.getBoolean("isFakeCover", false);
        if (isFake && fromLock)
        {
            String appName;
            final View inflated = ((ViewStub) findViewById(R.id.stub1)).inflate();

            if(useWifi)
            {
                appName = "Wifi";
            }else if(useBluetooth)
            {
                appName = "Bluetooth";
            }else{
                appName = "App";
                try 
                {
                    appName = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
                } catch (PackageManager.NameNotFoundException e) 
                {

                }
            }

            ((TextView) inflated.findViewById(R.id.textView1)).setText("Unfortunately, " + appName + " has stopped");
            final Button fakeButton = ((Button) inflated.findViewById(R.id.button1));

            fakeButton.post(new Runnable() 
            {
                @Override
                public void run() 
                {
                    // Posted so that the width is read after layout; before layout it is zero. For
                    // example, a 400 px button gives a threshold of 180.
                    swipeThreshold = (fakeButton.getWidth() * 45) / 100;
                }
            });
            fakeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) 
                {
                    // The first tap ever shows a swipe hint once and clears "isFirstFake". Later
                    // taps act as a back press, which goes home when fromLock is set.
                    if (prefs.getBoolean("isFirstFake", true))
                    {
                        Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
                        prefsEditor.putBoolean("isFirstFake", false);
                        prefsEditor.commit();
                    } 
					else
                    {
                        onBackPressed();
                    }
                }
            });
            fakeButton.setOnTouchListener(new View.OnTouchListener() 
            {

                @Override
                public boolean onTouch(View v, MotionEvent ev)
                {

                    switch (ev.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:

                            downX = (int) ev.getX();

                            // If the measured threshold is below 50, for example because the post
                            // has not run yet, 200 px is used instead.
                            if (swipeThreshold < 50) swipeThreshold = 200;
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = (int) ev.getX();
                            // For example, with a threshold of 180, a press at 20 and a release at
                            // 230 move 210 px, which hides the cover. A rightward move of at least
                            // 50 px but below the threshold is consumed, so it neither hides the
                            // cover nor triggers the click. Shorter moves fall through to the
                            // click listener.
                            if (upX - downX >= swipeThreshold)
                            {
                                // a long enough swipe hides the fake crash cover
                                inflated.setVisibility(View.GONE);
                                return true;
                            }
                            else if (upX - downX >= 50)
                            {
                                return true;
                            }
                            break;
                    }
                    return false;
                }

            });


        }
        // The theme icon opens BackGroundsActivity with request code 999; onActivityResult reloads
        // the background when it returns OK.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                Intent intent = new Intent(getApplicationContext(), BackGroundsActivity.class);

                intent.putExtra("fromLock", true);

                startActivityForResult(intent, 999);
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        // Any running pattern task is cancelled, and the camera is stopped and released, so a
        // later screen can open it.
        if (currentTask != null)
        {
            currentTask.cancel(true);
        }
        try
        {
            if (this.camera != null) 
            {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            System.gc();
        }
        catch (Exception ignored)
        {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // The back key in compare mode cancels a check in progress, goes home when guarding, and
        // finishes with RESULT_CANCELED and the failure count. The other actions use the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ACTION_COMPARE_PATTERN.equals(
                getIntent().getAction())) 
        {
            if (currentTask != null)
            {
                currentTask.cancel(true);
            }
            if (fromLock) 
            {
                onBackPressed();
            }
            finishWithResult(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty click listener for the progress bar.
     */
    private final View.OnClickListener progressClickListener =
            new View.OnClickListener() 
    {
        /**
         * Nothing to do.
         */
        @Override
        public void onClick(final View v)
        {
        }
    };
	
    @Override
    protected void onPause() 
    {
        // Fingerprint listening stops while paused; onResume starts it again. Both checks depend
        // on the listener that the first startListening in onCreate sets up.
        if (fingerprintHelper != null && fingerprintHelper.listener != null) 
        {
            fingerprintHelper.cancelAuthentication();
        }
        overridePendingTransition(0, R.anim.lock_fade_out);
        super.onPause();
    }

    @Override
    protected void onResume() 
    {

        // Resuming uses no transition animation; pausing uses the lock fade-out.
        overridePendingTransition(0,0);

        // A fresh listen with the same cryptoObject and callback, after resetting the handler.
        if (fingerprintHelper != null && fingerprintHelper.listener != null)
        {
            fingerprintHelper.reset();
            fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintHandler.FingerprintCallback() {

                @Override
                public void onSuccess() {
                    onFingerprintAuthenticated();
                }

                @Override
                public void onFailure() {

                }

            });
        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On Honeycomb and later, touches get default handling. On older versions, a press outside
        // the window by more than the window touch slop cancels the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.onTouchEvent(event);
        }

        // If touch not inside main window, finish the task
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getWindow().peekDecorView() != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
                View decorView = getWindow().getDecorView();
                if ((x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                        || (y > (decorView.getHeight() + slop))) {
                    this.finishWithResult(Activity.RESULT_CANCELED);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);

    }
    

    /**
     * Shrinks mainLayout as a circle centred at the bottom middle, from the larger side length
     * down to zero, over 500 ms with an overshoot. For example, a 1080x1920 layout gives a centre
     * of (540, 1920) and a starting radius of 1920. When the animation ends, the guarded package
     * is released and the activity finishes.
     */
    private void revealView(View viewRoot) {
        // get the center for the clipping circle
        int cx = viewRoot.getWidth() / 2;
        int cy = viewRoot.getHeight();

        // get the start radius for the clipping circle
        int finalRadius = Math.max(viewRoot.getWidth(), viewRoot.getHeight());

        // create the animator for this view (the end radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, finalRadius, 0);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);
        // make the view visible and start the animation
        viewRoot.setVisibility(View.VISIBLE);
        anim.start();

        // A listener added after start still receives the end or cancel callback; both paths hide
        // the layout, release the package and finish without a transition.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainLayout.setVisibility(View.GONE);
                if (!useWifi && !useBluetooth){
                    if (fromAccess)
                        WindowChangeDetectingService.lockedPackages.remove(packageName);
                    else if (MyAppLockService.class != null && MyAppLockService.instance != null && MyAppLockService.lockedPackages != null)
                        MyAppLockService.lockedPackages.remove(packageName);
                }
                LockPatternActivity.this.finish();
                LockPatternActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mainLayout.setVisibility(View.GONE);
                if (fromAccess)
                    WindowChangeDetectingService.lockedPackages.remove(packageName);
                else if (MyAppLockService.class != null && MyAppLockService.instance != null && MyAppLockService.lockedPackages != null && !useWifi && !useBluetooth)
                    MyAppLockService.lockedPackages.remove(packageName);
                LockPatternActivity.this.finish();
                LockPatternActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Loads the header icon and name off the UI thread. Wi-Fi and Bluetooth locks use bundled
     * drawables. An app lock uses the package's icon and label, and the label is set through
     * runOnUiThread. An unknown package leaves the icon null, and the header icon stays unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    class LoadAppInfoTask extends AsyncTask 
    {
        String packageName;

        public LoadAppInfoTask(String packageName) {
            this.packageName = packageName;
        }

        protected void showAppInfo(Drawable icon) 
        {
            if (icon != null) 
            {
                // setBackground exists only from Jelly Bean, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    ((ImageView) findViewById(R.id.ivAppIcon)).setBackgroundDrawable(icon);
                } else {
                    ((ImageView) findViewById(R.id.ivAppIcon)).setBackground(icon);
                }
            }

            // For radio locks the name is set here. For app locks loadAppInfo already set it
            // during loading.
            if (useWifi)
                ((TextView) findViewById(R.id.tvAppName)).setText("Wifi");
            else if (useBluetooth)
                ((TextView) findViewById(R.id.tvAppName)).setText("Bluetooth");
            super.onPostExecute(icon);

        }

        protected Drawable loadAppInfo(Void... params) 
        {
            Drawable icon = null;
            if (useWifi) 
            {
                icon = getResources().getDrawable(R.drawable.wifi);
            }
            else if (useBluetooth) 
            {
                icon = getResources().getDrawable(R.drawable.bluetooth);
            }
            else 
            {
                try 
                {
                    final ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, 0);
                    runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run() {
                            // Inside the app branch useWifi and useBluetooth are both false, so
                            // this always resolves to the app's label.
                            String appName = useWifi ? "Wifi" : (useBluetooth ? "Bluetooth" : (String) appInfo.loadLabel(getPackageManager()));
                            ((TextView) findViewById(R.id.tvAppName)).setText(appName);
                        }
                    });
                    icon = appInfo.loadIcon(getPackageManager());
                } catch (final PackageManager.NameNotFoundException e) 
                {
                    icon =null;
                }

            }

            return icon;
        }

        @Override
        protected Object doInBackground(Object[] params) 
        {
            // The raw AsyncTask passes an Object array, which is forwarded to loadAppInfo; the
            // Drawable it returns reaches onPostExecute as an Object.
            return loadAppInfo((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) 
        {
            showAppInfo((Drawable) result);
        }
    }
}
