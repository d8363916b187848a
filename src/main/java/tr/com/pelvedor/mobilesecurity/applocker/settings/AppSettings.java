/*
 * Keeps the app locker's preferences in memory as typed Setting holders read from one private
 * SharedPreferences file, and writes back only the changed ones when save() is called.
 * getInstance() builds the single shared object on first use. The constructor reads every key,
 * picks a lock type from the stored credentials if none is set, and splits the comma-joined locked
 * and unlocked app strings into lists. Setters mark a holder dirty only when its value really
 * changes, so nothing reaches disk until save(), which also rebuilds both app lists from their
 * joined strings. Passwords and patterns are stored as SHA-1 hex digests and checked by hashing
 * the candidate the same way.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockModes;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockTypes;

public class AppSettings {
    private static final String IS_APP_ACTIVE_KEY = "IsAppActive";
    private static final String PASSWORD_RESET_ACCOUNT_KEY = "AppPasswordResetAccount";
    private static final String PASSWORD_KEY = "UserPassword";
    private static final String APP_LOCK_ACTIVATION_KEY = "AppLockActivation";
    private static final String VERSION_KEY = "Version";
    /**
     * Lock type set when a stored password hash exists; a stored lock type of 0 means none has
     * been chosen yet.
     */
    public static final int PASSWORD_LOCK_TYPE = 1;
    private static final String DEVICE_ID_KEY = "DeviceId";
    private static final String LOCKED_APPS_KEY = "LockedApps";
    private static final String LOCK_MODE_KEY = "LockMode";
    private static final String LOCK_TYPE_KEY = "LockType";
    private static final String PATTERN_KEY = "Pattern";
    private static final String VIBRATION_KEY = "Vibration";
    private static final String IMEI_KEY = "IMEI";
    private static final String LAST_LOCKED_APP_KEY = "LastLockedApp";
    private static final String UNLOCKED_APPS_KEY = "UnlockedApps";
    private static final String LICENSE_KEY = "License";
    private static final String FINGERPRINT_ACTIVATED_KEY = "FingerprintActivated";
    private static final String LICENSE_KEY_ACTIVATED_KEY = "LicenseKeyActivated";
    private static final String FIRST_TIME_USE_KEY = "FirstTimeUse";
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built object.
     */
    private static volatile AppSettings instance;
    private static final String PREFS_NAME = "PelvedorAppLocker";
    private Setting appActiveSetting;
    private Setting appLockActivatedSetting;
    private Setting passwordResetAccountSetting;
    /**
     * In-memory form of lockedAppsSetting's comma-joined string; setAppLocked updates both, and
     * save() rebuilds this list from the string.
     */
    private ArrayList<String> lockedApps = new ArrayList<>();
    /**
     * In-memory form of unlockedAppsSetting's joined string, kept in step by addUnlockedApp and
     * rebuilt by save().
     */
    private ArrayList<String> unlockedApps = new ArrayList<>();
    private Setting passwordSetting;
    private Setting deviceIdSetting;
    private Setting firstTimeUseSetting;
    private Setting lockedAppsSetting;
    private Setting patternSetting;
    /**
     * Notified by setPattern and setPassword; null means no one is told.
     */
    private SettingsListener listener;
    private Setting lockModeSetting;
    private Setting unlockedAppsSetting;
    private Setting lockTypeSetting;
    private Setting vibrationSetting;
    private Setting fingerprintActivatedSetting;
    private Setting licenseKeyActivatedSetting;
    private Context context;
    private Setting imeiSetting;
    private Setting lastLockedAppSetting;
    private Setting versionSetting;
    private Setting licenseSetting;

    public AppSettings() {
        context = BaseApplication.getAppContext();
        // The defaults below set first-run state: empty strings for credentials and lists, lock
        // type 0, lock mode LockModes.SECOND, vibration on and first-time use true.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        lockedAppsSetting = new Setting(prefs.getString(LOCKED_APPS_KEY, ""));
        unlockedAppsSetting = new Setting(prefs.getString(UNLOCKED_APPS_KEY, ""));
        passwordSetting = new Setting(prefs.getString(PASSWORD_KEY, ""));
        appLockActivatedSetting = new Setting(prefs.getBoolean(APP_LOCK_ACTIVATION_KEY, false));
        passwordResetAccountSetting = new Setting(prefs.getString(PASSWORD_RESET_ACCOUNT_KEY, ""));
        appActiveSetting = new Setting(prefs.getBoolean(IS_APP_ACTIVE_KEY, false));
        firstTimeUseSetting = new Setting(prefs.getBoolean(FIRST_TIME_USE_KEY, true));
        deviceIdSetting = new Setting(prefs.getString(DEVICE_ID_KEY, ""));
        patternSetting = new Setting(prefs.getString(PATTERN_KEY, ""));
        lockTypeSetting = new Setting(prefs.getInt(LOCK_TYPE_KEY, 0));
        lockModeSetting = new Setting(prefs.getInt(LOCK_MODE_KEY, LockModes.SECOND));
        vibrationSetting = new Setting(prefs.getBoolean(VIBRATION_KEY, true));
        licenseKeyActivatedSetting = new Setting(prefs.getBoolean(LICENSE_KEY_ACTIVATED_KEY, false));
        imeiSetting = new Setting(prefs.getString(IMEI_KEY, ""));
        fingerprintActivatedSetting = new Setting(prefs.getBoolean(FINGERPRINT_ACTIVATED_KEY, false));
        lastLockedAppSetting = new Setting(prefs.getString(LAST_LOCKED_APP_KEY, ""));
        licenseSetting = new Setting(prefs.getString(LICENSE_KEY, ""));
        versionSetting = new Setting(prefs.getInt(VERSION_KEY, 0));

        // Derive the lock type from the stored credentials when none is set yet
        if (lockTypeSetting.getInt() == 0) {
            // If both a password and a pattern hash are stored, the password wins. Changing 0 to a
            // real type marks the holder dirty, so the inferred type is written on the next
            // save().
            if (!FileNames.isNullOrEmpty(passwordSetting.getString()))
                lockTypeSetting.setInt(PASSWORD_LOCK_TYPE);
            else if (!FileNames.isNullOrEmpty(patternSetting.getString()))
                lockTypeSetting.setInt(LockTypes.SECOND);
        }

        // Must run after the holders exist, since both loaders parse the stored joined strings.
        loadLockedApps(lockedAppsSetting.getString());
        loadUnlockedApps(unlockedAppsSetting.getString());
    }

    /**
     * Clears lockedApps and refills it from a comma-joined string, e.g. "a,b" gives [a, b] and
     * "a,,b" gives [a, "", b]. A null or empty string leaves the list empty.
     */
    private void loadLockedApps(String str) {
        lockedApps.clear();

        if (FileNames.isNullOrEmpty(str))
            return;

        String[] parts = str.split(",");
        // A string made only of commas, such as ",,", splits to an empty array.
        if (parts.length > 0) {
            Collections.addAll(lockedApps, parts);
        }
    }

    /**
     * Same parsing as loadLockedApps, applied to unlockedApps.
     */
    private void loadUnlockedApps(String str) {
        unlockedApps.clear();

        if (FileNames.isNullOrEmpty(str))
            return;

        String[] parts = str.split(",");
        if (parts.length > 0) {
            Collections.addAll(unlockedApps, parts);
        }
    }

    /**
     * Returns 40 lowercase hex characters for the SHA-1 of the ISO-8859-1 bytes. Any exception, a
     * null input included, gives an empty string.
     */
    private String sha1(String pass) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 turns each char into one byte, so pass.length() equals the byte count;
            // chars outside that set become '?'.
            md.update(pass.getBytes("iso-8859-1"), 0, pass.length());
            byte[] sha1hash = md.digest();
            return toHex(sha1hash);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, e.g. byte 0xA5 gives "a5".
     */
    private String toHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        int halfbyte;
        for (int i = 0; i < data.length; i++) {
            // The unsigned shift and mask keep the nibble in 0..15 even for negative bytes: (byte)
            // 0xA5 is -91, and -91 >>> 4 & 0x0F is 10, written as 'a'.
            halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The body runs twice per byte: the first pass writes the high nibble and loads the
            // low one, and the post-increment test is true only after that first pass.
            do {
                if (0 <= halfbyte && halfbyte <= 9)
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Double-checked locking: the inner check stops two threads that both passed the outer check
     * from building two instances.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null)
                    instance = new AppSettings();
            }
        }

        return instance;
    }

    /**
     * Hashes the candidate with the same sha1 used by setPattern, so only the string that was set
     * matches.
     */
    public boolean checkPattern(String pattern) {
        return FileNames.equalsNullSafe(sha1(pattern), patternSetting.getString());
    }

    public boolean hasPattern() {
        return !FileNames.isNullOrEmpty(patternSetting.getString());
    }

    public boolean checkPassword(String pass) {
        return FileNames.equalsNullSafe(sha1(pass), passwordSetting.getString());
    }

    public boolean hasPassword() {
        return !FileNames.isNullOrEmpty(passwordSetting.getString());
    }

    public void setAppLockActivated(boolean value) {
        appLockActivatedSetting.setBoolean(value);
    }

    public int getLockMode() {
        return lockModeSetting.getInt();
    }

    public void setLockMode(int mode) {
        lockModeSetting.setInt(mode);
    }

    public void setFingerprintActivated(boolean value) {
        fingerprintActivatedSetting.setBoolean(value);
    }

    /**
     * Holds one preference value tagged with its type. Reading or writing the wrong type throws
     * IllegalStateException, and the dirty flag tells save() whether to write the value.
     */
    private class Setting {
        private static final int TYPE_BOOLEAN = 0;
        private static final int TYPE_INT = 1;
        private static final int TYPE_STRING = 2;

        private String stringValue;
        private boolean booleanValue;
        private int intValue;

        private int type;

        /**
         * Becomes true only when a setter stores a different value; save() skips holders where it
         * is false.
         */
        private boolean dirty = false;

        public Setting(int value) {
            type = TYPE_INT;
            intValue = value;
        }

        public Setting(String value) {
            type = TYPE_STRING;
            stringValue = value;
        }

        public Setting(boolean value) {
            type = TYPE_BOOLEAN;
            booleanValue = value;
        }

        /**
         * Only puts the value into the caller's editor; the caller must still apply or commit it.
         */
        public void save(SharedPreferences.Editor editor, String name) {
            if (!dirty)
                return;

            switch (type) {
                case TYPE_BOOLEAN:
                    editor.putBoolean(name, booleanValue);
                    break;
                case TYPE_INT:
                    editor.putInt(name, intValue);
                    break;
                case TYPE_STRING:
                    editor.putString(name, stringValue);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        public boolean getBoolean() {
            if (type != TYPE_BOOLEAN)
                throw new IllegalStateException("Value is not a boolean type.");

            return booleanValue;
        }

        public int getInt() {
            if (type != TYPE_INT)
                throw new IllegalStateException("Value is not a int type.");

            return intValue;
        }

        public String getString() {
            if (type != TYPE_STRING)
                throw new IllegalStateException("Value is not a string type.");

            return stringValue;
        }

        public void setInt(int value) {
            if (type != TYPE_INT)
                throw new IllegalStateException("Value is not a int type.");

            // Setting the same value again leaves dirty as it was, so save() doesn't rewrite it.
            if (intValue == value)
                return;

            intValue = value;
            dirty = true;
        }

        public void setString(String value) {
            if (type != TYPE_STRING)
                throw new IllegalStateException("Value is not a string type.");

            // Uses FileNames.equalsNullSafe so that a null current value can be compared without
            // throwing.
            if (FileNames.equalsNullSafe(stringValue, value))
                return;

            stringValue = value;
            dirty = true;
        }

        public void setBoolean(boolean value) {
            if (type != TYPE_BOOLEAN)
                throw new IllegalStateException("Value is not a boolean type.");

            if (booleanValue == value)
                return;

            booleanValue = value;
            dirty = true;
        }
    }

    public String getImei() {
        return imeiSetting.getString();
    }

    /**
     * Stores the MD5 hex of a fixed prefix followed by imei, not imei itself; a null imei is
     * joined as "null". If Md5Util returns an empty string, the prefixed plain text is stored
     * instead.
     */
    public void setImei(String imei) {
        String textIMEI = "Examplesoft" + imei;
        String md5 = Md5Util.md5(textIMEI);

        if (FileNames.isNullOrEmpty(md5))
            md5 = textIMEI;

        this.imeiSetting.setString(md5);
    }

    public boolean isVibration() {
        return vibrationSetting.getBoolean();
    }

    public void setVibration(boolean value) {
        this.vibrationSetting.setBoolean(value);
    }

    public boolean isAppActive() {
        return appActiveSetting.getBoolean();
    }

    public String getPasswordResetAccount() {
        return passwordResetAccountSetting.getString();
    }

    public void setPasswordResetAccount(String account) {
        passwordResetAccountSetting.setString(account);
    }

    public void setAppActive(boolean appActive) {
        this.appActiveSetting.setBoolean(appActive);
    }

    public boolean isAppLockActivated() {
        return appLockActivatedSetting.getBoolean();
    }

    public boolean isUnlockedApp(String app) {
        return unlockedApps.contains(app);
    }

    public boolean isFingerprintActivated() {
        return fingerprintActivatedSetting.getBoolean();
    }

    public boolean isFirstTimeUse() {
        return firstTimeUseSetting.getBoolean();
    }

    public void setFirstTimeUse(boolean value) {
        this.firstTimeUseSetting.setBoolean(value);
    }

    public String getLastLockedApp() {
        return lastLockedAppSetting.getString();
    }

    public void setLastLockedApp(String appName) {
        this.lastLockedAppSetting.setString(appName);
    }

    public String getLicense() {
        return licenseSetting.getString();
    }

    public void setLicense(String value) {
        licenseSetting.setString(value);
    }

    public boolean isLicenseKeyActivated() {
        return licenseKeyActivatedSetting.getBoolean();
    }

    public void setLicenseKeyActivated(boolean value) {
        licenseKeyActivatedSetting.setBoolean(value);
    }

    public int getLockType() {
        return lockTypeSetting.getInt();
    }

    public void setLockType(int value) {
        lockTypeSetting.setInt(value);
    }

    /**
     * Returns the list object itself; editing it doesn't change the stored string.
     */
    public ArrayList<String> getLockedApps() {
        return this.lockedApps;
    }

    /**
     * Keeps the caller's list object and stores its comma-joined form; save() later clears and
     * refills that same object from the string.
     */
    public void setLockedApps(ArrayList<String> apps) {
        this.lockedApps = apps;
        lockedAppsSetting.setString(TextUtils.join(",", apps));
    }

    public int getLockedAppCount() {
        return this.lockedApps.size();
    }

    /**
     * Fixed limits, not read from preferences.
     */
    public int getPasswordMaxLength() {
        return 10;
    }

    public int getPatternMinLength() {
        return 5;
    }

    public int getVersion() {
        return versionSetting.getInt();
    }

    public void setVersion(int value) {
        versionSetting.setInt(value);
    }

    public boolean hasPasswordResetAccount() {
        return !FileNames.isNullOrEmpty(passwordResetAccountSetting.getString());
    }

    /**
     * Notifies the listener first, even when the new hash equals the stored one, then stores the
     * SHA-1 hex of the pattern.
     */
    public void setPattern(String pattern) {
        if (listener != null)
            listener.onSettingsChanged();

        this.patternSetting.setString(sha1(pattern));
    }

    public void setPassword(String pass) {
        if (listener != null)
            listener.onSettingsChanged();

        this.passwordSetting.setString(sha1(pass));
    }

    /**
     * Appends to both the list and the joined string and ignores duplicates, e.g. adding "c" to
     * "a,b" stores "a,b,c".
     */
    public void addUnlockedApp(String app) {
        if (unlockedApps.contains(app)) {
            return;
        }

        // Builds on the stored string, not on the list, so the two must already agree.
        String value = unlockedAppsSetting.getString();
        if (!FileNames.isNullOrEmpty(value))
            value = String.format(Locale.getDefault(), "%s,%s", value, app);
        else
            value = app;

        unlockedApps.add(app);
        unlockedAppsSetting.setString(value);
    }

    /**
     * With isAdd true, appends appName unless it is already present. With isAdd false, removes it
     * and rebuilds the string from the remaining list in order, e.g. removing b from [a, b, c]
     * stores "a,c". An empty list stores "".
     */
    public void setAppLocked(String appName, boolean isAdd) {
        String list;
        if (isAdd) {
            if (lockedApps.contains(appName))
                return;

            list = lockedAppsSetting.getString();

            list = (!FileNames.isNullOrEmpty(list))
                    ? String.format(Locale.getDefault(), "%s,%s", list, appName)
                    : appName;
            lockedApps.add(appName);
        } else {
            // ArrayList.remove drops only the first match; an absent name leaves the list as it
            // was, and the string is still rebuilt.
            lockedApps.remove(appName);

            if (lockedApps.size() == 0) {
                lockedAppsSetting.setString("");
                return;
            }

            list = lockedApps.get(0);

            for (int i = 1; i < lockedApps.size(); i++) {
                list = String.format(Locale.getDefault(), "%s,%s", list, lockedApps.get(i));
            }
        }

        lockedAppsSetting.setString(list);
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Only empties the stored string; unlockedApps keeps its entries, and isUnlockedApp reports
     * them, until save() reloads the list.
     */
    public void clearUnlockedApps() {
        this.unlockedAppsSetting.setString("");
    }

    /**
     * Writes every dirty holder into one editor and applies it. apply() updates the in-memory
     * preferences at once and writes to disk in the background. Both app lists are then reloaded
     * so they match the saved strings.
     */
    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        lockedAppsSetting.save(editor, LOCKED_APPS_KEY);
        passwordSetting.save(editor, PASSWORD_KEY);
        appLockActivatedSetting.save(editor, APP_LOCK_ACTIVATION_KEY);
        passwordResetAccountSetting.save(editor, PASSWORD_RESET_ACCOUNT_KEY);
        appActiveSetting.save(editor, IS_APP_ACTIVE_KEY);
        deviceIdSetting.save(editor, DEVICE_ID_KEY);
        firstTimeUseSetting.save(editor, FIRST_TIME_USE_KEY);
        unlockedAppsSetting.save(editor, UNLOCKED_APPS_KEY);
        patternSetting.save(editor, PATTERN_KEY);
        lockTypeSetting.save(editor, LOCK_TYPE_KEY);
        lockModeSetting.save(editor, LOCK_MODE_KEY);
        vibrationSetting.save(editor, VIBRATION_KEY);
        licenseKeyActivatedSetting.save(editor, LICENSE_KEY_ACTIVATED_KEY);
        imeiSetting.save(editor, IMEI_KEY);
        fingerprintActivatedSetting.save(editor, FINGERPRINT_ACTIVATED_KEY);
        lastLockedAppSetting.save(editor, LAST_LOCKED_APP_KEY);
        licenseSetting.save(editor, LICENSE_KEY);
        versionSetting.save(editor, VERSION_KEY);

        editor.apply();

        loadLockedApps(lockedAppsSetting.getString());
        loadUnlockedApps(unlockedAppsSetting.getString());
    }

    /**
     * Called by setPattern and setPassword before the new hash is stored.
     */
    public interface SettingsListener {
        void onSettingsChanged();
    }
}
