/*
 * Request body for a license check, which Gson serializes as LicenseKey, DeviceUniqueId and
 * AppType.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import com.google.gson.annotations.SerializedName;

public class LicenseRequest {
    @SerializedName("LicenseKey")
    private String licenseKey;

    @SerializedName("DeviceUniqueId")
    private String deviceUniqueId;

    @SerializedName("AppType")
    private int appType;

    public LicenseRequest(String licenseKey, String deviceUniqueId) {
        this.licenseKey = licenseKey;
        this.deviceUniqueId = deviceUniqueId;
        // Every instance starts with AppType 6, and only setAppType changes it, so the caller
        // supplies just the key and the device id.
        appType = 6;
    }

    public int getAppType() {
        return appType;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }


    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
