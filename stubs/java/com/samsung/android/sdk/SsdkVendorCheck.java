// Stand-in for SsdkVendorCheck of the Samsung Pass SDK (a device vendor's jar that no registry
// serves): tells a Samsung device from the manufacturer the system reports.
package com.samsung.android.sdk;

import android.os.Build;

public class SsdkVendorCheck {
    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
