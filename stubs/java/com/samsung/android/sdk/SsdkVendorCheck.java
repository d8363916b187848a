package com.samsung.android.sdk;

// SKELETON: issue 9 fills this in.
public class SsdkVendorCheck {
    public static boolean isSamsungDevice() { return false; }
}
