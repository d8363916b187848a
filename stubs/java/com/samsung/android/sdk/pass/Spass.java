// Stand-in for Spass of the Samsung Pass SDK. It has no fingerprint reader behind it: off a
// Samsung device initialize throws, and on one no feature is enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

public class Spass {
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!SsdkVendorCheck.isSamsungDevice())
            throw new SsdkUnsupportedException("Not a Samsung device");
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }

    public String getVersionName() {
        // A fixed name; the SDK returns its own version.
        return "stand-in";
    }
}
