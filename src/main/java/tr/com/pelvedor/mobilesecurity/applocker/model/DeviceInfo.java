/*
 * Gathers facts about the device when the object is constructed, and Gson serializes them under
 * the names in each SerializedName annotation. Every field is filled from the platform or locale
 * at that moment. A later locale or build change is not picked up, and setters only replace the
 * captured values.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import com.google.gson.annotations.SerializedName;

import android.os.Build;

import java.util.Locale;

import tr.com.pelvedor.mobilesecurity.applocker.BuildConfig;

//Kullanıcı cihaz bilgilerini tutmak için bir model
public class DeviceInfo {
	/**
	 * The app's version code applies unless setBuildNumber overrides it.
	 */
	@SerializedName("BuildNumber")
	private int buildNumber = BuildConfig.VERSION_CODE;

	/**
	 * Language and country are joined by a hyphen, so a Turkish locale for Turkey gives "tr-TR". A
	 * locale with no country gives a trailing hyphen, such as "en-", because getCountry returns an
	 * empty string.
	 */
	@SerializedName("UserCulture")
	private String userCulture =
			String.format("%s-%s", Locale.getDefault().getLanguage(),
					Locale.getDefault().getCountry());

	/**
	 * The numeric API level is sent as text, so level 29 becomes "29", not a release name.
	 */
	@SerializedName("OsVersion")
	private String osVersion = String.format("%s", Build.VERSION.SDK_INT);

	@SerializedName("DeviceName")
	private String deviceName = Build.DEVICE;

	@SerializedName("Manufacturer")
	private String manufacturer = Build.MANUFACTURER;

	@SerializedName("Model")
	private String model = Build.MODEL;

	public int getBuildNumber() {
		return buildNumber;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getUserCulture() {
		return userCulture;
	}

	public void setBuildNumber(int buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setUserCulture(String userCulture) {
		this.userCulture = userCulture;
	}
}
