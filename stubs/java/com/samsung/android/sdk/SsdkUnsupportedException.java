// Stand-in for SsdkUnsupportedException of the Samsung Pass SDK: thrown where the device cannot
// run the SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
