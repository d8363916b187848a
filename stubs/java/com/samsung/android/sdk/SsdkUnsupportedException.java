package com.samsung.android.sdk;

// SKELETON: issue 9 fills this in.
public class SsdkUnsupportedException extends Exception {
}
