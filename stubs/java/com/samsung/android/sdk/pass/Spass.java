package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

// SKELETON: issue 9 fills this in.
public class Spass {
    public void initialize(Context context) throws SsdkUnsupportedException { throw new SsdkUnsupportedException(); }
    public boolean isFeatureEnabled(int type) { return false; }
    public String getVersionName() { return ""; }
}
