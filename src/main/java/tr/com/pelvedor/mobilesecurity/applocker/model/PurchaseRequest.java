/*
 * Request body for a purchase, which Gson serializes under the annotated names. The SKU, device
 * id, package name and payload come from the caller. AppType and MobileDeviceType are filled in by
 * the constructor.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
	@SerializedName("Sku")
	private String sku;

	@SerializedName("DeviceUniqueId")
	private String deviceUniqueId;

	@SerializedName("PackageName")
	private String packageName;

	@SerializedName("Payload")
	private String payload;

	@SerializedName("AppType")
	private int appType;

	@SerializedName("MobileDeviceType")
	private int mobileDeviceType;

	/**
	 * Arguments are stored as given. A null argument is left out of the JSON, because Gson skips
	 * null fields by default.
	 */
	public PurchaseRequest(String sku, String deviceUniqueId, String packageName, String payload) {
		this.sku = sku;
		this.deviceUniqueId = deviceUniqueId;
		this.packageName = packageName;
		this.payload = payload;
		// Every instance starts with AppType 6, the same value LicenseRequest uses, and
		// MobileDeviceType 1. The setters can overwrite either value before serialization.
		appType = 6;
		mobileDeviceType = 1;
	}

	public int getAppType() {
		return appType;
	}

	public String getDeviceUniqueId() {
		return deviceUniqueId;
	}

	public int getMobileDeviceType() {
		return mobileDeviceType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPayload() {
		return payload;
	}

	public String getSku() {
		return sku;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setDeviceUniqueId(String deviceUniqueId) {
		this.deviceUniqueId = deviceUniqueId;
	}

	public void setMobileDeviceType(int mobileDeviceType) {
		this.mobileDeviceType = mobileDeviceType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}
}
