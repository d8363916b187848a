package tr.com.pelvedor.mobilesecurity.applocker.services;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator receiver that SettingsActivity activates, so the app cannot be removed
 * without first turning it off.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
