/*
 * Shows a four-digit PIN pad that guards an app, or the re-enabling of WiFi or Bluetooth, and
 * unlocks on a matching PIN or an optional fingerprint. Keypad presses build enteredPin,
 * updateDots mirrors its length, and checkPin compares it once four characters exist. A match
 * removes the foreground package from the static lockedPackages of WindowChangeDetectingService or
 * MyAppLockService, chosen by fromAccess, and finishes. A mismatch shakes the dots, blocks input
 * until the shake ends and counts the attempt; on the configured attempt the camera opens, focuses
 * and takes a picture that a background task saves and records with IntruderRecorder.
 */
package calculator.applock;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;
import com.calculator.gallery.ResetActivity;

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
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import unnamed.AppUtils;
import unnamed.CameraPreview;
import unnamed.ImagePathTransform;
import unnamed.IntruderRecorder;
import unnamed.FingerprintHandler;
import unnamed.AdManager;
import unnamed.TouchFeedbackListener;

/**
 * Targets API 23 because FingerprintManager and KeyGenParameterSpec, used below, exist from that
 * level; the annotation only affects lint and adds no runtime check.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AppLockActivity extends Activity {
    /**
     * X of the last ACTION_DOWN on the fake-cover button, in pixels relative to that button;
     * compared with touchUpX to measure a swipe.
     */
    protected int touchDownX;
    /**
     * Shared by the ten digit keys and the delete key; each press edits enteredPin and
     * enteredDigits together, plays the key sound, redraws the dots and runs checkPin.
     */
    View.OnClickListener keypadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Presses are dropped while inputLocked is set, from a wrong four-digit entry until
            // the shake animation ends, so digits typed during the shake never count toward the
            // next attempt.
            if (!inputLocked) {
                switch (v.getId()) {
                    case R.id.r0:
                        enteredPin = enteredPin + "0";
                        enteredDigits.add("0");
                        break;

                    case R.id.r1:
                        enteredDigits.add("1");
                        enteredPin = enteredPin + "1";
                        break;

                    case R.id.r2:
                        enteredDigits.add("2");
                        enteredPin = enteredPin + "2";
                        break;

                    case R.id.r3:
                        enteredDigits.add("3");
                        enteredPin = enteredPin + "3";
                        break;

                    case R.id.r4:
                        enteredDigits.add("4");
                        enteredPin = enteredPin + "4";
                        break;

                    case R.id.r5:
                        enteredDigits.add("5");
                        enteredPin = enteredPin + "5";
                        break;

                    case R.id.r6:
                        enteredDigits.add("6");
                        enteredPin = enteredPin + "6";
                        break;

                    case R.id.r7:
                        enteredDigits.add("7");
                        enteredPin = enteredPin + "7";
                        break;

                    case R.id.r8:
                        enteredDigits.add("8");
                        enteredPin = enteredPin + "8";
                        break;

                    case R.id.r9:
                        enteredDigits.add("9");
                        enteredPin = enteredPin + "9";
                        break;

                    case R.id.rDelete:
                        // The regex removes the last character of enteredPin; on an empty string
                        // it matches nothing, and the isEmpty check keeps enteredDigits from
                        // removing at index -1.
                        enteredPin = enteredPin.replaceFirst(".$", "");
                        if (!enteredDigits.isEmpty()) {
                            enteredDigits.remove(enteredDigits.size() - 1);
                        }
                        break;


                }

                // Sound plays only after the SoundPool load listener has set soundLoaded; the
                // returned stream id is kept so onDestroy can stop it.
                if (soundLoaded && soundEnabled) {
                    try {
                        streamId = soundPool.play(soundId, volume, volume, 1, 0, 1f);
                    } catch (Exception e) {
                    }
                }
                // Dots are redrawn before the check so the fourth dot appears before a wrong PIN
                // starts the shake; checkPin also runs on delete, where the length test fails and
                // only the optional tap vibration happens.
                updateDots();
                checkPin();
            }

        }
    };
    /**
     * Loaded in onCreate; its end listener redraws the dots from the cleared entry and lifts
     * inputLocked.
     */
    Animation shakeAnimation;
    /**
     * The last tapped X position
     */
    protected int touchUpX;
    /**
     * Container of the four dots and the view that shakes on a wrong PIN.
     */
    LinearLayout dotsLayout;
    /**
     * String buffer for storing the entered pin
     */
    String enteredPin = "";
    /**
     * The stored pin
     */
    String password;
    /**
     * Indicators checked from left to right by updateDots, one per entered character.
     */
    ToggleButton dot1, dot2, dot3, dot4;
    /**
     * Plays the key sound and opens ResetActivity with isFromReset set; this lock screen is not
     * finished and stays beneath it.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (soundLoaded && soundEnabled) {
                try {
                    soundPool.play(soundId, volume, volume, 1, 0, 1f);
                } catch (Exception e) {
                }
            }
            Intent resetIntent = new Intent(getApplicationContext(),
                    ResetActivity.class);
            resetIntent.putExtra("isFromReset", true);
            startActivity(resetIntent);
        }
    };
    /**
     * Display size in pixels, read in onCreate and used as the decode bound when the intruder
     * picture is scaled down.
     */
    private int screenWidth, screenHeight;
    /**
     * The number of attempts made to unlock
     */
    private int attemptCount;
    /**
     * Default preferences; every write here goes through prefsEditor and is followed by commit,
     * which saves synchronously.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Key-sound volume as a fraction of the music stream's maximum, e.g. level 7 of 15 gives about
     * 0.47.
     */
    float volume;
    boolean soundEnabled;
    /**
     * soundId names the loaded sample; streamId is the last stream started by the keypad and is
     * the one stopped in onDestroy.
     */
    int soundId, streamId;
    /**
     * Set by the load-complete listener; every play call checks it first.
     */
    boolean soundLoaded;
    Vibrator vibrator;
    /**
     * Controls only the 40 ms tap vibration in checkPin; the 300 ms wrong-PIN and 200 ms
     * fingerprint-failure vibrations run whatever its value.
     */
    boolean vibrateEnabled;
    /**
     * True from a wrong four-digit entry until the shake animation ends.
     */
    private boolean inputLocked;
    SoundPool soundPool;
    /**
     * Handle to selfie camera
     */
    Camera camera;
    /**
     * The camera preview surface
     */
    CameraPreview cameraPreview;
    /**
     * Degrees to turn the captured picture, computed when the camera is opened and applied by the
     * save task.
     */
    int rotation;
    /**
     * Folder for intruder pictures under the app's private files; it ends with a slash so a file
     * name can be appended directly.
     */
    String selfieDirectory;
    /**
     * Number of failed attempts after which the intruder selfie is taken
     */
    int tryCount;
    /**
     * Root layout that the reveal animation hides before the activity finishes.
     */
    RelativeLayout mainLayout;
    /**
     * Set from the wifiLock and btLock extras; either one means the lock guards turning a radio
     * back on, so an unlock removes nothing from lockedPackages.
     */
    boolean fromWifiLock, fromBluetoothLock;
    /**
     * Whether the screen lock was triggered from the access service
     */
    boolean fromAccess;
    /**
     * When false, the system stream is muted while the intruder selfie is taken
     */
    boolean muted;
    /**
     * Obtained only when isFinger is enabled; both stay null otherwise.
     */
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    /**
     * Fingerprint api requires us to initiate a CryptoObject
     */
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Object for encrypting data
     */
    private Cipher cipher;
    /**
     * Generates the key used by the cipher
     */
    private KeyGenerator keyGenerator;
    /**
     * AndroidKeyStore handle holding the key under alias example_key that the cipher uses.
     */
    private KeyStore keyStore;
    /**
     * Helper for initializing a fingerpint scanner
     */
    FingerprintHandler fingerprintHandler;
    /**
     * Per-digit copy of the entry kept in step with enteredPin and cleared with it on a wrong PIN.
     */
    ArrayList<String> enteredDigits = new ArrayList<String>();

    /**
     * Returns a new bitmap rotated by degrees with filtering on; a 90 degree turn of a 640x480
     * picture yields 480x640. The original bitmap is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        int width = original.getWidth();
        int height = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
    }

    /**
     * Apply circular reveal effect
     * @param viewRoot
     */
    private void animateReveal(final View viewRoot) {
        Animator anim;
        // get the center for the clipping circle
        int cx = (viewRoot.getWidth()) / 2;
        // The circle is centred on the bottom edge and its radius is the longer side, so for a
        // 1080x1920 view it shrinks from 1920 around (540, 1920) down to zero, closing the view
        // downward.
        int cy = viewRoot.getHeight();
        int radius = Math.max(viewRoot.getWidth(), viewRoot.getHeight());
        // create the animator for this view (the end radius is zero)

        anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, radius, 0);
        anim.setInterpolator(new OvershootInterpolator());

        // make the view visible and start the animation
        anim.setDuration(500);
        viewRoot.setVisibility(View.VISIBLE);
        anim.start();

        // End and cancel both hide the layout and finish, so the lock screen closes whichever way
        // the animation stops.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // On end the guarded package is released the same way a correct PIN releases it,
                // then the activity closes with no exit transition because the reveal already hid
                // it.
                mainLayout.setVisibility(View.GONE);
                if (!(fromWifiLock || fromBluetoothLock))
                    if (fromAccess) {
                        WindowChangeDetectingService.lockedPackages
                                .remove(WindowChangeDetectingService.foregroundPackage);
                    } else {
                        if (MyAppLockService.foregroundPackage != null && MyAppLockService.lockedPackages != null)
                            MyAppLockService.lockedPackages
                                    .remove(MyAppLockService.foregroundPackage);
                    }
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancel also hides the layout and finishes without a transition, releasing the
                // package through MyAppLockService when both its static fields are set.
                mainLayout.setVisibility(View.GONE);
                if ((fromWifiLock || fromBluetoothLock)) {
                } else {

                    if (MyAppLockService.foregroundPackage != null && MyAppLockService.lockedPackages != null)
                        MyAppLockService.lockedPackages
                                .remove(MyAppLockService.foregroundPackage);
                }
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Checks if the pin entered is correct
     */
    private void checkPin() {
        // Runs on every keypad press, delete included, so the 40 ms tap vibration happens before
        // four digits exist.
        if (vibrateEnabled) {
            vibrator.vibrate(40);
        }
        // Only an entry of exactly four characters is compared, by plain string equality with the
        // stored password; shorter entries wait for more digits.
        if (enteredPin.length() == 4) {
            if (enteredPin.equals(password)) {
                try {
                    // For a radio lock a match clears the disabled flag and turns the radio back
                    // on; any failure there shows a toast but the unlock still goes ahead.
                    if (fromWifiLock) {
                        prefsEditor.putBoolean("wifiDisabled", false);
                        prefsEditor.commit();
                        WifiManager wifiManager = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE));
                        wifiManager.setWifiEnabled(true);
                    } else if (fromBluetoothLock) {
                        prefsEditor.putBoolean("btDisabled", false);
                        prefsEditor.commit();
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "not able to start " + (fromWifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
                }
                // App locks release the foreground package in the service that started the lock,
                // picked by fromAccess; radio locks just finish with the fade-out.
                if (!(fromWifiLock || fromBluetoothLock)) {
                    if (fromAccess) {// From access service
                        WindowChangeDetectingService.lockedPackages
                                .remove(WindowChangeDetectingService.foregroundPackage);
                        finish();
                        overridePendingTransition(0, R.anim.lock_fade_out);
                    } else {// From lock
                        // In the MyAppLockService case the activity finishes only when both static
                        // fields are non-null; otherwise the lock screen stays open.
                        if (MyAppLockService.foregroundPackage != null && MyAppLockService.lockedPackages != null) {
                            MyAppLockService.lockedPackages
                                    .remove(MyAppLockService.foregroundPackage);
                            finish();
                            overridePendingTransition(0, R.anim.lock_fade_out);
                        }
                    }
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
    			}
            } else {
                // The entry is cleared now, but the dots keep showing until the shake ends,
                // because updateDots is called from the shake's end listener; input stays locked
                // for that span.
                enteredPin = "";
                inputLocked = true;
                enteredDigits.clear();
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(300);
                // Counts this wrong entry and may start the intruder picture.
                startIntruderCapture();
            }
        }
    }

    /**
     * Fingerprint success path: repeats checkPin's radio re-enable step, then closes through the
     * reveal animation rather than the fade used after a PIN.
     */
    private void unlockAfterFingerprint() {
        try {
            if (fromWifiLock) {
                prefsEditor.putBoolean("wifiDisabled", false);
                prefsEditor.commit();
                WifiManager wifiManager = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE));
                wifiManager.setWifiEnabled(true);
            } else if (fromBluetoothLock) {
                prefsEditor.putBoolean("btDisabled", false);
                prefsEditor.commit();
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "not able to start " + (fromWifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
        }
        // Posted so it runs after layout, when mainLayout has real width and height for the
        // circle; if createCircularReveal throws, the catch does the same release and finish
        // without the animation.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    animateReveal(mainLayout);
                } catch (Exception e) {
                    // Finish without the reveal animation
                    if (!(fromWifiLock || fromBluetoothLock)) {
                        if (fromAccess) {// From access service
                            WindowChangeDetectingService.lockedPackages
                                    .remove(WindowChangeDetectingService.foregroundPackage);
                        } else {// From lock
                            if (MyAppLockService.foregroundPackage != null && MyAppLockService.lockedPackages != null) {
                                MyAppLockService.lockedPackages
                                        .remove(MyAppLockService.foregroundPackage);
                            }
                        }
                    }
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        });
    }

    /**
     * Updates the pin indicator
     */
    void updateDots() {
        // Maps an enteredPin length of 0 to 4 to that many checked dots from the left; any other
        // length leaves the dots as they were.
        switch (enteredPin.length()) {
            case 0:
                dot1.setChecked(false);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);

                break;

            case 1:
                dot1.setChecked(true);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;

            case 2:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);

                break;

            case 3:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(false);

                break;

            case 4:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(true);
                break;
        }
    }

    /**
     * Initializes the cipher with the stored key for encrypting data
     * @return whether the cipher could be initialized
     */
    public boolean initCipher() {
        // AES/CBC/PKCS7 matches the block mode and padding the key was generated with in
        // initKeyStore; the key would be rejected for a different transformation.
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // AndroidKeyStore takes a null load parameter since it has no file or password; the
            // key is fetched by the alias initKeyStore just generated.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("example_key",
                    null);
            // Init for encryption needs no fingerprint yet; the scan later authorises the cipher
            // carried in the CryptoObject. A false return makes onCreate skip fingerprint
            // listening, leaving the PIN as the only way in.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * SoundPool.Builder exists from API 21; the pool plays sonification sounds with at most six
     * streams at once.
     */
    @TargetApi(21)
    protected void createSoundPoolApi21() {
        AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(
                AudioAttributes.USAGE_GAME).setContentType(
                AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(audioAttrib).setMaxStreams(6);

        soundPool = builder.build();
    }

    /**
     * Constructor used before API 21: up to ten streams on the music stream with quality 0.
     */
    protected void createSoundPoolLegacy() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Generates the fingerprint key in the Android keystore
     */
    protected void initKeyStore() {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeystore")
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Binding the generator to the AndroidKeyStore provider makes the key live inside the
            // keystore instead of being handed to the app as raw bytes.
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(
                    "Failed to get KeyGenerator instance", e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(
                    "Failed to get KeyGenerator instance", e);
        }

        try {
            keyStore.load(null);
            // A key is generated under example_key on every call, replacing any earlier key of
            // that alias, so each start of this screen with fingerprint on creates a fresh key.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("example_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            // Require the user to authenticate with a fingerprint to authorize every use
                            // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                |CertificateException | IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Counts a failed attempt and, once the limit is reached with the selfie
     * feature turned on, opens the front camera and takes a picture of the
     * intruder after a one second delay.
     */
    public void startIntruderCapture() {
        // attemptCount only grows and is compared with ==, so the picture is taken at most once
        // per lock-screen instance, on exactly the tryCount-th wrong PIN; with the default
        // tryCount of 1 that is the first one.
        attemptCount++;
        if (attemptCount == tryCount && prefs.getBoolean("isSelfie", true)) {
            try {
                // The preview surface comes from inflating viewStub1; a ViewStub inflates only
                // once, and the equality test above keeps this block to a single run.
                FrameLayout frameLayout = (FrameLayout) (findViewById(R.id.flMain));
                cameraPreview = new CameraPreview(AppLockActivity.this,
                        (SurfaceView) ((ViewStub) findViewById(R.id.viewStub1))
                                .inflate().findViewById(R.id.KutCameraFragment));

                frameLayout.addView(cameraPreview);
                cameraPreview.setKeepScreenOn(true);
                if (camera == null) {
                    // Chooses camera id 1 when the device reports two or more cameras, otherwise
                    // id 0.
                    int cameraId = Camera.getNumberOfCameras() < 2 ? 0 : 1;

                    camera = Camera.open(cameraId);

                    Camera.CameraInfo info =
                            new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);

                    // Display rotation is 0 to 3 quarter turns, so it is scaled by 90, and adding
                    // 360 before the modulo keeps the result non-negative. Example: sensor
                    // orientation 270 with display rotation 1 gives (270 - 90 + 360) % 360 = 180.
                    rotation =
                            (info.orientation
                                    - getWindowManager().getDefaultDisplay().getRotation() * 90
                                    + 360) % 360;

                    // The preview must be running before takePicture can deliver an image.
                    camera.startPreview();

                    // On a camera error the handle is released and reopened with the same id; the
                    // new handle is stored in the field but not passed to cameraPreview.
                    camera.setErrorCallback(new Camera.ErrorCallback() {
                        @Override
                        public void onError(int error, Camera camera) {
                            AppLockActivity.this.camera.release();
                            AppLockActivity.this.camera = Camera.open(cameraId);
                        }
                    });

                }
                if (camera != null)
                    cameraPreview.setCamera(camera);
            } catch (Exception e) {
            }

            // One second later the system stream is muted, only when muted is false and a camera
            // exists, and autofocus starts; focusing leads to takePicture, and the save task
            // unmutes afterwards.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        // only a camera that opened takes the picture whose save unmutes again
                        if (!muted && camera != null)
                            ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
                    } catch (Exception e) {
                    }
                    try {
                        triggerAutoFocus();
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
    }

    /**
     * Focuses the camera; the picture is taken once focusing completes
     */
    public void triggerAutoFocus() {
        // Requires camera to be open and previewing; a null camera throws here, which the caller
        // in startIntruderCapture catches and ignores.
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * The callback run whenever the camera takes a picture.
     * Saves the picture to the selfie folder and records the intrusion
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Saving runs off the UI thread; data holds the JPEG bytes the camera delivered.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // A missing folder is created on first use; if that fails, the error only
                    // surfaces when the file is opened below.
                    File selfieFolder = new File(selfieDirectory);
                    if (!selfieFolder.exists())
                        selfieFolder.mkdirs();

                    Calendar c = Calendar.getInstance();

                    // The time pattern uses underscores instead of colons; the same timestamp
                    // names the file and is passed to IntruderRecorder, so file names have
                    // one-second resolution.
                    String timestamp = (new SimpleDateFormat("yyyy-MM-dd HH_mm_ss")
                            .format(c.getTime()));
                    String selfiePath = selfieDirectory + timestamp + ".jpg";

                    FileOutputStream out = null;

                    try {
                        // First the raw camera bytes are written as they are; the normal path then
                        // overwrites the same file below with a scaled and rotated copy.
                        out = new FileOutputStream(selfiePath);
                        try {
                            out.write(data);
                            out.close();
                            out.flush();
                        } catch (FileNotFoundException e) {
                            // Reached only if writing the raw bytes fails; the scaled, rotated
                            // save and the record happen here instead and the task returns early.
                            e.printStackTrace();
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(data, 0,
                                    data.length, opts);

                            // The sample size is chosen for bounds of the screen width and the
                            // screen height minus 100 pixels.
                            opts.inSampleSize = AppUtils.calculateInSampleSize(opts,
                                    screenWidth, screenHeight - 100);

                            opts.inJustDecodeBounds = false;
                            opts.inPurgeable = true;
                            opts.inInputShareable = true;

                            Bitmap pic = rotateBitmap(BitmapFactory.decodeByteArray(data, 0,
                                    data.length, opts), rotation);
                            out = new FileOutputStream(selfiePath);
                            try {
                                pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.close();
                                out.flush();
                                IntruderRecorder recorder = new IntruderRecorder(getApplicationContext());
                                String appName;
                                if (fromWifiLock) {
                                    appName = "Wifi";
                                } else if (fromBluetoothLock) {
                                    appName = "Bluetooth";
                                } else {
                                    appName = "app lock";
                                    try {
                                        // Label of the foreground package from
                                        // WindowChangeDetectingService or MyAppLockService, picked
                                        // by fromAccess; on NameNotFoundException the name stays
                                        // app lock.
                                        appName = getPackageManager().getApplicationInfo(
                                                (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0)
                                                .loadLabel(getPackageManager()).toString();
                                    } catch (NameNotFoundException e1) {
                                    }
                                }
                                recorder.record(selfiePath, timestamp, appName);
                                prefsEditor.putBoolean("isNew", true);
                                prefsEditor.commit();
                                pic.recycle();
                            } catch (FileNotFoundException fnfe) {
                                fnfe.printStackTrace();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(data, 0,
                                    data.length, opts);
                            opts.inSampleSize = AppUtils.calculateInSampleSize(opts,
                                    screenWidth, screenHeight - 100);
                            opts.inJustDecodeBounds = false;
                            opts.inPurgeable = true;
                            opts.inInputShareable = true;
                            Bitmap pic = rotateBitmap(BitmapFactory.decodeByteArray(data, 0,
                                    data.length, opts), rotation);
                            out = new FileOutputStream(selfiePath);
                            pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.close();
                            out.flush();
                            IntruderRecorder recorder = new IntruderRecorder(getApplicationContext());
                            String appName;
                            if (fromWifiLock) {
                                appName = "Wifi";
                            } else if (fromBluetoothLock) {
                                appName = "Bluetooth";
                            } else {
                                try {
                                    appName = getPackageManager().getApplicationInfo(
                                            (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0)
                                            .loadLabel(getPackageManager()).toString();
                                } catch (NameNotFoundException e1) {
                                    e1.printStackTrace();
                                    appName = null;
                                }
                            }
                            recorder.record(selfiePath, timestamp, appName);
                            prefsEditor.putBoolean("isNew", true);
                            prefsEditor.commit();
                            pic.recycle();
                            return null;
                        }

                        // Save the picture again, scaled and rotated
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Two-pass decode: the bounds-only pass reads the JPEG size without
                        // allocating pixels, then the sample size from AppUtils shrinks the real
                        // decode, e.g. a sample size of 2 halves each side.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        opts.inSampleSize = AppUtils.calculateInSampleSize(opts,
                                screenWidth, screenHeight - 100);
                        opts.inJustDecodeBounds = false;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        Bitmap pic = BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        try {
                            // If rotation throws, pic stays the unrotated decode, so a picture is
                            // still saved.
                            pic = rotateBitmap(pic, rotation);
                        } catch (Exception e) {
                            // keep the unrotated picture
                        }
                        try {
                            out = new FileOutputStream(selfiePath);
                            pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.close();
                            out.flush();
                            IntruderRecorder recorder = new IntruderRecorder(getApplicationContext());
                            // The recorded name is Wifi, Bluetooth or the guarded app's label; a
                            // NameNotFoundException in that lookup goes to the catch below after
                            // the file is written, so no record is made and isNew stays unset.
                            recorder.record(selfiePath, timestamp, fromWifiLock ? "Wifi" : (fromBluetoothLock ? "Bluetooth"
                                    : (getPackageManager().getApplicationInfo(
                                    (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0)
                                            .loadLabel(getPackageManager())).toString()));
                            // isNew marks that an intruder record exists that has not been viewed.
                            prefsEditor.putBoolean("isNew", true);
                            prefsEditor.commit();
                            pic.recycle();
                        } catch (FileNotFoundException fnfe) {
                            fnfe.printStackTrace();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        } catch (NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        // Reached when the first open of selfiePath fails; the save and record are
                        // attempted again with a second open of the same path.
                        e.printStackTrace();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        opts.inSampleSize = AppUtils.calculateInSampleSize(opts,
                                screenWidth, screenHeight - 100);
                        opts.inJustDecodeBounds = false;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        Bitmap pic = BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        pic = rotateBitmap(pic, rotation);
                        try {
                            out = new FileOutputStream(selfiePath);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            out.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        IntruderRecorder recorder = new IntruderRecorder(getApplicationContext());
                        // appName stays null if the label lookup fails and is recorded that way.
                        String appName = null;
                        if (fromWifiLock) {
                            appName = "Wifi";
                        } else if (!fromBluetoothLock) {
                            try {
                                appName = getPackageManager().getApplicationInfo(
                                        (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0)
                                        .loadLabel(getPackageManager()).toString();
                            } catch (NameNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            appName = "Bluetooth";
                        }

                        recorder.record(selfiePath, timestamp, appName);

                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        pic.recycle();
                    } catch (IOException e) {
                        // Reached when the raw write or close throws IOException outside the inner
                        // catches; the same save-and-record steps as above follow.
                        e.printStackTrace();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        opts.inSampleSize = AppUtils.calculateInSampleSize(opts,
                                screenWidth, screenHeight - 100);
                        opts.inJustDecodeBounds = false;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        Bitmap pic = BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        pic = rotateBitmap(pic, rotation);
                        try {
                            out = new FileOutputStream(selfiePath);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            out.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        IntruderRecorder recorder = new IntruderRecorder(getApplicationContext());
                        String appName = null;
                        if (fromWifiLock) {
                            appName = "Wifi";
                        } else if (fromBluetoothLock) {
                            appName = "Bluetooth";
                        } else {
                            try {
                                appName = getPackageManager().getApplicationInfo(
                                        (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0)
                                        .loadLabel(getPackageManager()).toString();
                            } catch (NameNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }

                        recorder.record(selfiePath, timestamp, appName);

                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        pic.recycle();
                    }
                    return null;
                }

                // Undoes the mute applied before the picture, under the same !muted condition; it
                // runs on the UI thread through onPostExecute after any branch of the save
                // returns.
                protected void unmuteStream(Void x) {
                    if (!muted) {
                        try {
                            ((AudioManager) (getSystemService(AUDIO_SERVICE))).setStreamMute(
                                    AudioManager.STREAM_SYSTEM, false);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Unmute stream
                    unmuteStream(result);
                }
            }.execute();
        }
    };
    /**
     * The callback for when the camera has focused
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            try {
                // Takes the picture whether or not focusing succeeded, so a failed focus still
                // captures an image; pictureCallback receives the JPEG.
                cam.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Swipe distance on the fake button needed to dismiss the fake cover
     */
    private int swipeThreshold;
    /**
     * No-op shutter callback handed to takePicture.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // no op
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 999 is the background picker started from rlThemeIcon; on RESULT_OK the lock
        // background is reloaded from lock_bg.jpg in the app's files.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                File lastPreparedBg = new File(getFilesDir() + "/lock_bg.jpg");
                String path = Uri.fromFile(lastPreparedBg).toString();
                // The ImagePathTransform signature becomes part of Glide's cache key for this
                // load.
                Glide.with(getApplicationContext())
                        .load(lastPreparedBg)
                        .centerCrop()
                        .crossFade()
                        .placeholder(new ColorDrawable(Color.DKGRAY))
                        .signature(new ImagePathTransform(path))
                        .into((ImageView) findViewById(R.id.imageView5));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Brings the launcher forward as a new task before this activity finishes, so back leads
        // to the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // Loads a banner into adView via AdManager with its second ad unit id.
        AdManager.loadBannerAd(this, (RelativeLayout) findViewById(R.id.adView), AdManager.secondAdUnitId);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // isMute defaults to true, so unless the setting is turned off the system stream is
        // neither muted nor unmuted around the picture.
        muted = prefs.getBoolean("isMute", true);

        fromWifiLock = getIntent().getBooleanExtra("wifiLock", false);
        fromBluetoothLock = getIntent().getBooleanExtra("btLock", false);
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);

        selfieDirectory = getFilesDir() + "/selfieVault/";
        // tryCount defaults to 1, meaning the first wrong PIN triggers the picture.
        tryCount = prefs.getInt("tryCount", 1);


        mainLayout = (RelativeLayout) findViewById(R.id.rll_main);

        // Loads the guarded app's icon and label off the UI thread while the rest of onCreate
        // continues.
        new AppIconLoader().execute();

        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView9)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView0)).setTypeface(AppUtils.typeface);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        String path = getFilesDir() + "/lock_bg.jpg";
        // A dark grey placeholder shows while the saved background loads.
        Glide.with(getApplicationContext())
                .load(path)
                .crossFade()
                .placeholder(new ColorDrawable(Color.DKGRAY))
                .signature(new ImagePathTransform(path))
                .into((ImageView) findViewById(R.id.imageView5));


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // SoundPool.Builder needs API 21; older devices take the constructor path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolApi21();
        } else {
            createSoundPoolLegacy();
        }

        soundPool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                               int status) {
                        soundLoaded = true;
                    }
                });

        // Loading is asynchronous; soundLoaded turns true only in the listener registered just
        // above, which is set before load so its callback cannot be missed.
        soundId = soundPool.load(this, R.raw.music1, 1);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        float actualVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Float division of the current by the maximum music volume, giving the level used for
        // both channels in play.
        volume = actualVolume / maxVolume;

        // Stored PIN read as a string and compared by checkPin against the four typed characters.
        password = prefs.getString("password", "176");

        // Key sound defaults to on; tap vibration defaults to off.
        soundEnabled = prefs.getBoolean("sound_flag_app",
                true);
        vibrateEnabled = prefs.getBoolean("vib_flag_app",
                false);

        // One editor shared by checkPin, unlockAfterFingerprint, the picture task and the
        // first-run hints.
        prefsEditor = prefs.edit();

        findViewById(R.id.rForget).setOnClickListener(resetClickListener);
        findViewById(R.id.rDelete).setOnClickListener(keypadClickListener);


        findViewById(R.id.r0).setOnClickListener(keypadClickListener);
        findViewById(R.id.r1).setOnClickListener(keypadClickListener);
        findViewById(R.id.r2).setOnClickListener(keypadClickListener);
        findViewById(R.id.r3).setOnClickListener(keypadClickListener);
        findViewById(R.id.r4).setOnClickListener(keypadClickListener);
        findViewById(R.id.r5).setOnClickListener(keypadClickListener);
        findViewById(R.id.r6).setOnClickListener(keypadClickListener);
        findViewById(R.id.r7).setOnClickListener(keypadClickListener);
        findViewById(R.id.r8).setOnClickListener(keypadClickListener);
        findViewById(R.id.r9).setOnClickListener(keypadClickListener);

        // Each key also gets its own TouchFeedbackListener, registered next to the click listeners
        // set above.
        findViewById(R.id.r0).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r1).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r2).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r3).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r4).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r5).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r6).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r7).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r8).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r9).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.rForget).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));

        // The dots are ToggleButtons; a checked one marks an entered character.
        dot1 = (ToggleButton) findViewById(R.id.imageView1);
        dot2 = (ToggleButton) findViewById(R.id.imageView2);
        dot3 = (ToggleButton) findViewById(R.id.imageView3);
        dot4 = (ToggleButton) findViewById(R.id.imageView4);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // Shake end redraws the now-cleared dots and re-enables the keypad, closing the window
        // opened in checkPin.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateDots();
                inputLocked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Full display size in pixels, captured once here.
        DisplayMetrics screenDimensions = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenDimensions);
        screenWidth = screenDimensions.widthPixels;
        screenHeight = screenDimensions.heightPixels;

        // Fingerprint unlock is set up only when isFinger is on and hardware, a secure keyguard
        // with enrolled fingerprints and the USE_FINGERPRINT permission are all present; each
        // missing condition shows a toast and leaves PIN entry as the only way in.
        if (prefs.getBoolean("isFinger", false)) {
            keyguardManager =
                    (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager =
                    (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found",
                        Toast.LENGTH_LONG).show();
            } else if (!keyguardManager.isKeyguardSecure()||!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this,
                        "Register at least one fingerprint in Settings",
                        Toast.LENGTH_LONG).show();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Fingerprint authentication permission not enabled",
                        Toast.LENGTH_LONG).show();
            } else {
                // Key generation must come before initCipher, which fetches the key just made.
                initKeyStore();
                if (initCipher()) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);

                    fingerprintHandler = new FingerprintHandler(this);
                    // Success unlocks like a correct PIN; a rejected finger only vibrates for 200
                    // ms and does not count toward attemptCount.
                    fingerprintHandler.startListening(fingerprintManager, cryptoObject, new FingerprintHandler.FingerprintCallback() {
                        @Override
                        public void onSuccess() {
                            unlockAfterFingerprint();
                        }

                        @Override
                        public void onFailure() {
                            vibrator.vibrate(200);
                        }
                    });
                    // One-time hint, remembered through isFirstTimeFinger.
                    if(prefs.getBoolean("isFirstTimeFinger",true)){
                        prefsEditor.putBoolean("isFirstTimeFinger",false);
                        prefsEditor.commit();
                            Toast.makeText(getApplicationContext(), "Touch the fingerprint scanner to unlock", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Fake cover: inflates a fake stopped-app message over the lock screen; a long enough
        // rightward swipe on its button hides it, while a plain tap goes home after the first-time
        // hint.
        if (prefs.getBoolean("isFakeCover", false)) {
            final View stubView = ((ViewStub) findViewById(R.id.stub1)).inflate();
            String appName = "App";

            if (fromWifiLock) {
                appName = "Wifi";
            } else if (fromBluetoothLock) {
                appName = "Bluetooth";
            } else {
                try {
                    appName = getPackageManager().getApplicationInfo(
                            (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0)
                            .loadLabel(
                                    getPackageManager()).toString();
                } catch (NameNotFoundException e) {
                }
            }
            ((TextView) stubView.findViewById(R.id.textView1)).setText("Unfortunately, " + appName
                    + " has stopped");
            final Button fakeButton = (Button) stubView.findViewById(R.id.button1);
            fakeButton.post(new Runnable() {
                @Override
                public void run() {

                    // Threshold is 45 percent of the measured button width with integer
                    // truncation, e.g. a 400 px button gives 180 px.
                    swipeThreshold = fakeButton.getWidth() * 45 / 100;
                }
            });

            fakeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first tap only shows the swipe hint and clears isFirstFake; later taps
                    // act like back and go to the home screen.
                    if (prefs.getBoolean("isFirstFake", true)) {
                        Toast.makeText(getApplicationContext(), "Swipe from left to right on button.",
                                Toast.LENGTH_SHORT).show();
                        prefsEditor.putBoolean("isFirstFake", false);
                        prefsEditor.commit();
                    } else {
                        onBackPressed();
                    }
                }
            });

            fakeButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Returning false on DOWN lets the button's own click handling follow
                            // the gesture; a threshold under 50, such as 0 before the post above
                            // has run, is replaced by 200.
                            touchDownX = (int) event.getX();
                            if (swipeThreshold < 50)
                                swipeThreshold = 200;
                            return false;
                        }
                        case MotionEvent.ACTION_UP:
                            // With threshold 180 and a press at x=20: release at 220 (200 px)
                            // hides the cover; release at 120 (100 px) is consumed, neither hiding
                            // nor clicking; release at 50 (30 px) returns false, so the click
                            // fires.
                            touchUpX = (int) event.getX();
                            if (touchUpX - touchDownX >= swipeThreshold)
                                stubView.setVisibility(View.GONE);
                            else if (touchUpX - touchDownX >= 50) {
                            } else
                                return false; // allow other events like Click
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }

        // Opens the background picker for a result with request code 999, handled in
        // onActivityResult.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backgroundsIntent = new Intent(getApplicationContext(), BackGroundsActivity.class);
                backgroundsIntent.putExtra("fromLock", true);
                startActivityForResult(backgroundsIntent, 999);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the last key-sound stream and releases the pool.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.stop(streamId);
            soundPool.release();
        }

        try {
            // Stops the preview and releases the camera so other apps can open it.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            System.gc();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Stops fingerprint listening while paused; onResume restarts it.
        if (fingerprintHandler!=null&&fingerprintHandler.listener!=null)
            fingerprintHandler.cancelAuthentication();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Suppresses the enter transition when the activity comes back.
        overridePendingTransition(0, 0);
        // When the handler and its listener field are non-null, the session is reset and listening
        // restarts with the same cryptoObject and the same callbacks as in onCreate.
        if (fingerprintHandler!=null&&fingerprintHandler.listener!=null) {
            fingerprintHandler.reset();
            fingerprintHandler.startListening(fingerprintManager, cryptoObject, new FingerprintHandler.FingerprintCallback() {
                @Override
                public void onSuccess() {
                    unlockAfterFingerprint();
                }

                @Override
                public void onFailure() {
                    vibrator.vibrate(200);
                }
            });
        }
        super.onResume();
    }

    /**
     * Background loader for the guarded app's icon and label; radio locks use bundled wifi or
     * bluetooth drawables instead.
     */
    class AppIconLoader extends AsyncTask<Void, Void, Drawable> {

        private AppIconLoader() {
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable icon = null;
            if (fromWifiLock) {
                icon = getResources().getDrawable(R.drawable.wifi);
            } else if (fromBluetoothLock) {
                icon = getResources().getDrawable(R.drawable.bluetooth);
            } else {
                // getApplicationInfo throws for an unknown package; then icon stays null and the
                // label text is left unchanged.
                try {
                    final ApplicationInfo appInfo = getPackageManager()
                            .getApplicationInfo(
                                    (fromAccess ? WindowChangeDetectingService.foregroundPackage : MyAppLockService.foregroundPackage), 0);
                    // The label is set through runOnUiThread because views may be touched only on
                    // the UI thread; loading the icon stays on the background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String appName = (fromWifiLock ? "Wifi"
                                    : (fromBluetoothLock ? "Bluetooth"
                                    : (String) appInfo
                                    .loadLabel(getPackageManager())));
                            ((TextView) findViewById(R.id.lock_textView1))
                                    .setText(appName);
                        }
                    });
                    icon = appInfo.loadIcon(getPackageManager());
                } catch (NameNotFoundException e) {
                }
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null icon leaves iv_appicon untouched; radio locks get their fixed label text
            // here.
            if (result != null) {
                ((ImageView) findViewById(R.id.iv_appicon))
                        .setBackgroundDrawable(result);
            }

            if (fromWifiLock) {
                ((TextView) findViewById(R.id.lock_textView1))
                        .setText("Wifi");
            } else if (fromBluetoothLock) {
                ((TextView) findViewById(R.id.lock_textView1))
                        .setText("Bluetooth");
            }

            super.onPostExecute(result);
        }

    }

}
