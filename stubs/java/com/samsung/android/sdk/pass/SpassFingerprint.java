// Stand-in for SpassFingerprint of the Samsung Pass SDK: a reader with no registered finger, so an
// identify request is refused with SpassInvalidStateException.
package com.samsung.android.sdk.pass;

import android.content.Context;

import java.util.ArrayList;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);
        void onReady();
        void onStarted();
        void onCompleted();
    }

    public SpassFingerprint(Context context) {}

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("No registered finger", 1);
    }

    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("No identified finger");
    }

    /**
     * Ignores the indexes; the SDK limits identification to those fingers.
     */
    public void setIntendedFingerprintIndex(ArrayList<Integer> indexes) {}

    public String getGuideForPoorQuality() {
        return "";
    }
}
