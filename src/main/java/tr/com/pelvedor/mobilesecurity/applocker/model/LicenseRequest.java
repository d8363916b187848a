package tr.com.pelvedor.mobilesecurity.applocker.model;

public class LicenseRequest {
    @c.b.c.z.c_2("LicenseKey")
    private String licenseKey;

    @c.b.c.z.c_2("DeviceUniqueId")
    private String deviceUniqueId;

    @c.b.c.z.c_2("AppType")
    private int appType;

    /**
     * AppType is fixed at 6 here and only setAppType changes it. Both strings are stored as given,
     * null included.
     */
    public LicenseRequest(String licenseKey, String deviceUniqueId) {
        this.licenseKey = licenseKey;
        this.deviceUniqueId = deviceUniqueId;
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
