/*
 * Connects FingerprintManager authentication to a two-method callback. startListening stores the
 * callback, creates a fresh CancellationSignal and starts authentication with this object as the
 * receiver; later success and failure results go to onSuccess and onFailure. cancelAuthentication
 * cancels and drops the signal, so a second call does nothing. Errors and help messages are
 * ignored.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback
{
private CancellationSignal cancellationSignal;
private boolean cancelled;
public FingerprintHandler(Context context)
{
}
public interface FingerprintCallback{
	void onSuccess();
    void onFailure();
}
public FingerprintCallback listener;
public void cancelAuthentication() {
    if (cancellationSignal != null) {
    	cancelled=true;
        cancellationSignal.cancel();
        cancellationSignal = null;
    }
}
public void startListening(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject,FingerprintCallback listener) {
	this.listener=listener;
    cancellationSignal = new CancellationSignal();
    cancelled=false;
    fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
}
/**
 * Prepares a new signal and clears the flag without calling authenticate, so listening resumes
 * only after another startListening.
 */
public void reset() {
	cancellationSignal = new CancellationSignal();
    cancelled=false;
}
@Override
public void onAuthenticationError(int errMsgId, CharSequence errString) {
}

@Override
public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
}

@Override
public void onAuthenticationFailed() {
	// Fired for a finger that was read but not recognised; the system keeps authenticating, so
	// onFailure can fire several times before a success.
	listener.onFailure();
}

@Override
public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) 
{
	listener.onSuccess();
}

}
