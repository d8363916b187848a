/*
 * Runs fingerprint identification through the Spass SDK behind one lazily built shared instance.
 * The constructor initializes the SDK and records the support flags that callers read through
 * isSupported and isSdkUnsupported. startIdentify hands identifyListener to the SDK. onFinished
 * reports success to the registered AuthSuccessListener, or marks a retry. onCompleted then clears
 * the busy flag and, if a retry is marked, starts identification again. Failed scans therefore
 * loop until success or a status that ends without retry. setAuthCallback must be called before a
 * scan can succeed, because onFinished calls the callback without checking it.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;

public class FingerprintAuth {

    public interface AuthSuccessListener {
        void onAuthSuccess();
    }

    /**
     * This is volatile so the double-checked creation in getInstance publishes a fully built
     * object.
     */
    private static volatile FingerprintAuth instance = null;
    private AuthSuccessListener authCallback;
    /**
     * onFinished sets this on a failed scan, and onCompleted consumes it to restart
     * identification.
     */
    private boolean retryPending = false;
    /**
     * This guards against overlapping requests. It is set just before the SDK call and cleared in
     * onCompleted or when starting throws.
     */
    private boolean identifying = false;
    private boolean hasFingerprintFeature = false;
    private boolean hasIdentifyFeature = false;
    /**
     * This lists the finger indexes to restrict identification to. null means nothing is passed to
     * the SDK.
     */
    private ArrayList<Integer> intendedIndexes = null;
    private boolean supported = false;
    private boolean sdkUnsupported = false;

    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {

            Log.d("Acme Locker", "identify finished : reason =" + statusName(eventStatus));

            // The index stays 0 when the SDK throws IllegalStateException; it is only logged.
            int FingerprintIndex = 0;
            String FingerprintGuideText = null;

            try {
                FingerprintIndex = spassFingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                Log.d("Acme Locker", ise.getMessage());
            }
            // Only status 0 reaches the callback; status 100, which statusName labels a password
            // success, just logs.
            if (eventStatus == 0) {
                authCallback.onAuthSuccess();
                FingerprintGuideText = "onFinished() : Identify authentification Success with FingerprintIndex : " + FingerprintIndex;
                Log.d("Acme Locker", FingerprintGuideText);
            } else if (eventStatus == 100) {

                FingerprintGuideText = "onFinished() : Password authentification Success";
                Log.d("Acme Locker", FingerprintGuideText);

            } else if (eventStatus == 51) {

                FingerprintGuideText = "onFinished() : Authentification is blocked because of fingerprint service internally.";
                Log.d("Acme Locker", FingerprintGuideText);
            } else if (eventStatus == 8) {

                FingerprintGuideText = "onFinished() : User cancel this identify.";
                Log.d("Acme Locker", FingerprintGuideText);
            } else if (eventStatus == 4) {

                FingerprintGuideText = "onFinished() : The time for identify is finished.";
                Log.d("Acme Locker", FingerprintGuideText);

            } else if (eventStatus == 12) {
                FingerprintGuideText = "onFinished() : Authentification Fail for identify.";
                Log.d("Acme Locker", FingerprintGuideText);
                // Status 12 (STATUS_QUALITY_FAILED in statusName) schedules another attempt once
                // onCompleted runs.
                retryPending = true;
                spassFingerprint.getGuideForPoorQuality();
            } else {
                FingerprintGuideText = "onFinished() : Authentification Fail for identify";
                Log.d("Acme Locker", FingerprintGuideText);
                // Any status not matched above also retries, for example 7, 9 or 13.
                retryPending = true;
            }

            // Statuses that end without a retry, including success, drop the finger restriction so
            // the next request starts unrestricted.
            if (!retryPending) {
                clearIntendedIndexes();

            }
        }

        @Override
        public void onCompleted() {
            Log.d("Acme Locker", "the identify is completed");
            // This must be cleared before the restart below, because startIdentify refuses to
            // start while identifying is true.
            identifying = false;

            if (retryPending) {
                retryPending = false;
                startIdentify();
            }
        }

        @Override
        public void onReady() {
            Log.d("Acme Locker", "identify state is ready");
        }

        @Override
        public void onStarted() {
            Log.d("Acme Locker", "User touched fingerprint sensor");
        }
    };
    private Spass spass = new Spass();
    private SpassFingerprint spassFingerprint;

    /**
     * If the SDK cannot initialize, the constructor returns early, leaving spassFingerprint null
     * and both feature flags false. Every method that uses spassFingerprint checks it for null for
     * this reason.
     */
    private FingerprintAuth() {

        try {
            spass.initialize(BaseApplication.getAppContext());
        } catch (SsdkUnsupportedException e) {
            sdkUnsupported = true;
            Log.d("Acme Locker", "Exception: " + e);

            return;
        } catch (UnsupportedOperationException e) {
            supported = false;
            Log.d("Acme Locker", "Fingerprint Service is not supported in the device");
            return;
        }
        // SpassFingerprint is created only when this feature check passes. The identify check is
        // read only in that case.
        hasFingerprintFeature = spass.isFeatureEnabled(0);
        if (hasFingerprintFeature) {
            spassFingerprint = new SpassFingerprint(BaseApplication.getAppContext());
            sdkUnsupported = false;
            supported = true;
            Log.d("Acme Locker", "Fingerprint Service is supported in the device.");
            Log.d("Acme Locker", "SDK version : " + spass.getVersionName());
            hasIdentifyFeature = spass.isFeatureEnabled(1);

        } else {
            supported = false;
            Log.d("Acme Locker", "Fingerprint Service is not supported in the device.");
        }
    }

    /**
     * Maps event codes to names for logging. Unlisted codes fall back to
     * STATUS_AUTHENTIFICATION_FAILED: 7 gives STATUS_SENSOR_ERROR, while 42 gives the fallback.
     */
    private static String statusName(int infoId) {
        if (infoId == 0) return "STATUS_AUTHENTIFICATION_SUCCESS";
        if (infoId == 100) return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
        if (infoId == 4) return "STATUS_TIMEOUT";
        if (infoId == 7) return "STATUS_SENSOR_ERROR";
        if (infoId == 12) return "STATUS_QUALITY_FAILED";
        if (infoId == 8) return "STATUS_USER_CANCELLED";
        if (infoId == 51) return "STATUS_OPERATION_DENIED";
        if (infoId == 13) return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
        if (infoId == 9) return "STATUS_BUTTON_PRESSED";

        return "STATUS_AUTHENTIFICATION_FAILED";
    }

    /**
     * The first call builds the instance, which initializes the SDK with the application context
     * from BaseApplication.
     */
    public static FingerprintAuth getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new FingerprintAuth();
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates are skipped, so adding 2 to [2] leaves [2]. The list is created on first use.
     */
    private void addIntendedIndex(int indexNumber) {
        if (intendedIndexes == null) {
            intendedIndexes = new ArrayList<>();
        }
        for (int i = 0; i < intendedIndexes.size(); i++) {
            if (indexNumber == intendedIndexes.get(i)) {
                return;
            }
        }
        intendedIndexes.add(indexNumber);

    }

    private void clearIntendedIndexes() {
        intendedIndexes = null;
    }

    /**
     * The restriction is passed on only when the identify feature was reported enabled and there
     * are indexes to send.
     */
    private void applyIntendedIndexes() {
        if (hasIdentifyFeature) {
            if (spassFingerprint != null && intendedIndexes != null) {
                spassFingerprint.setIntendedFingerprintIndex(intendedIndexes);
            }
        }
    }

    /**
     * Returns false when the SDK was never set up, so callers need no separate support check.
     */
    public boolean hasRegisteredFingerprint() {
        return spassFingerprint != null && spassFingerprint.hasRegisteredFinger();
    }

    // region getter or setter

    public boolean isSupported() {
        return this.supported;
    }

    public boolean isSdkUnsupported() {
        return sdkUnsupported;
    }

    public void setAuthCallback(AuthSuccessListener callback) {
        this.authCallback = callback;
    }

    /**
     * A second call while a request is running only logs. It does not queue or cancel anything.
     */
    public void startIdentify() {

        if (!identifying) {
            try {
                if (spassFingerprint != null) {
                    // The flag is set before startIdentify so the listener and later calls see the
                    // request as running.
                    identifying = true;
                    applyIntendedIndexes();
                    spassFingerprint.startIdentify(identifyListener);
                }

                // The message is logged even when spassFingerprint is null; in that case nothing
                // started and identifying stays false.
                String msg = "Please identify finger to verify you";

                if (intendedIndexes != null)
                    msg = msg + " with " + intendedIndexes.toString() + " finger";
                Log.d("Acme Locker",msg);
            } catch (SpassInvalidStateException ise) {
                identifying = false;
                clearIntendedIndexes();
                if (ise.getType() == 1) {
                    Log.d("Acme Locker", "Exception: " + ise.getMessage());
                }
            } catch (IllegalStateException e) {
                identifying = false;
                clearIntendedIndexes();
                Log.d("Acme Locker", "Exception: " + e);
            }
        } else {
            String pendingMsg = "The previous request is remained. Please finished or cancel first";
            Log.d("Acme Locker",pendingMsg);
        }
    }
}
