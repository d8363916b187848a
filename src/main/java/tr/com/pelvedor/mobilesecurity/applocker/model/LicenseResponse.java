/*
 * License-check reply as Gson reads it: a result flag plus activation and expiry times. Fields
 * missing from the JSON keep Java defaults, so licenseResult stays false and both dates stay null.
 * Callers must check the dates for null before comparing them.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LicenseResponse {
    @SerializedName("LicenseResult")
    private boolean licenseResult;

    @SerializedName("ActivateTime")
    private Date activateTime;

    @SerializedName("ExpireTime")
    private Date expireTime;

    public Date getActivateTime() {
        return activateTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public boolean isLicenseResult() {
        return licenseResult;
    }


    public void setActivateTime(Date activateTime) {
        this.activateTime = activateTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public void setLicenseResult(boolean licenseResult) {
        this.licenseResult = licenseResult;
    }
}
