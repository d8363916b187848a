package com.samsung.android.sdk.pass;

import android.content.Context;

import java.util.ArrayList;

// SKELETON: issue 9 fills this in.
public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);
        void onReady();
        void onStarted();
        void onCompleted();
    }

    public SpassFingerprint(Context context) {}
    public boolean hasRegisteredFinger() { return false; }
    public void startIdentify(IdentifyListener listener) {}
    public int getIdentifiedFingerprintIndex() { return 0; }
    public void setIntendedFingerprintIndex(ArrayList<Integer> indexes) {}
    public String getGuideForPoorQuality() { return ""; }
}
