/*
 * Receives the outcome of a fingerprint scan from the platform FingerprintManager and passes a
 * successful match on to a listener the caller supplies. startAuth stores the cancellation signal
 * and listener, then starts the scan with this object as the callback. A rejected finger shows a
 * long toast with a localized message, while errors and help messages are dropped, so the listener
 * hears only of success.
 */
package com.selrovan.hidepicture.galleryvault.photovault.fingerPrintUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.selrovan.hidepicture.galleryvault.photovault.R;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    /**
     * Holds the same signal handed to authenticate, so the caller cancels the scan through its own
     * reference; nothing here cancels it.
     */
    private CancellationSignal cancellationSignal;
    private Context context;

    public FingerprintHandler(Context context) {
        this.context = context;
    }

    /**
     * The listener is stored before the permission check, so it is replaced even when no scan starts.
     * Without USE_FINGERPRINT the method returns and no callback ever fires.
     */
    public void startAuth(FingerprintManager fm, FingerprintManager.CryptoObject cryptoObject, OnAuthenticatedListener authenticatedListener, CancellationSignal cancellationSignal) {
        this.cancellationSignal = cancellationSignal;

        listener = authenticatedListener;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passes flags 0 and no handler, and registers this object to receive every outcome of the
        // scan.
        fm.authenticate(cryptoObject, this.cancellationSignal, 0, this, null);
    }

    /**
     * Package-private and null until startAuth assigns it, so other classes in this package can
     * also replace it directly.
     */
    OnAuthenticatedListener listener;

    public interface OnAuthenticatedListener {
        public void onAuthenticated(FingerprintManager.AuthenticationResult result);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
        // Runs once for each finger that is read but not recognized, so repeated misses show
        // repeated toasts.
        Toast.makeText(context, context.getString(R.string.authentication_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // startAuth must have run first, since the listener is only set there.
        listener.onAuthenticated(result);
    }
}
