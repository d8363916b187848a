package com.samsung.android.sdk.pass;

// SKELETON: issue 9 fills this in.
public class SpassInvalidStateException extends IllegalStateException {
    public int getType() { return 0; }
}
