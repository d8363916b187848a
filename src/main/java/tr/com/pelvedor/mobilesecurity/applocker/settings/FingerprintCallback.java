/*
 * Starts an Android fingerprint scan and reacts to its outcome. Success goes to an optional
 * FingerprintListener, a failed match or a help message is shown as a long toast, and errors are
 * only logged. authenticate() returns without scanning if USE_FINGERPRINT is not granted, and
 * passes this object as the callback. setListener must be called before a scan succeeds, or the
 * success is lost.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import tr.com.pelvedor.mobilesecurity.applocker.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    private FingerprintListener listener = null;
    private Context context;

    public FingerprintCallback(Context context) {
        this.context = context;
    }

    public void setListener(FingerprintListener listener) {
        this.listener = listener;
    }

    public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Also callable directly; with no listener set, the success is dropped.
     */
    public void notifySucceeded() {
        if (this.listener != null)
            this.listener.onAuthenticated();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Log.d("authenticationError", context.getString(R.string.authentication_error) + "\n" + errString);
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(this.context, R.string.authentication_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(this.context, context.getString(R.string.authentication_help) + "\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        notifySucceeded();
    }

    public interface FingerprintListener {
        void onAuthenticated();
    }
}
