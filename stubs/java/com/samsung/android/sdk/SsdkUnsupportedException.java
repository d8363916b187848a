package com.samsung.android.sdk;

// Stand-in for SsdkUnsupportedException of the Samsung Pass SDK: thrown where the device cannot
// run the SDK.
public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
