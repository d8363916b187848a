/*
 * Settings screen for the app locker: it reads each preference from the AppSettings singleton, and
 * each handler that changes one calls save() right after. The rows for setting or changing the PIN
 * or pattern open LockScreen or PatternLockScreen with an action that tells that screen what to
 * do. The device admin row and checkbox turn the DeviceAdmin receiver on or off through
 * DevicePolicyManager. onCreate finds every view and installs every listener. onResume then
 * re-syncs the device admin checkbox, the PIN and pattern rows and the fingerprint checkbox,
 * because the lock screens and the system admin screen change state while this activity is in the
 * background.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.pass.Spass;

import tr.com.pelvedor.mobilesecurity.applocker.model.LockModes;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockTypes;
import tr.com.pelvedor.mobilesecurity.applocker.services.DeviceAdmin;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FingerprintAuth;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Names the DeviceAdmin receiver; it is the key passed to isAdminActive, to the add-admin
     * intent and to removeActiveAdmin.
     */
    private ComponentName componentName;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Written in onCreate and in the checkbox click handler only; the row click handler and
     * onResume ask devicePolicyManager directly instead of reading this field.
     */
    private boolean deviceAdminActive;
    private CheckBox deviceAdminCheckBox;
    private CheckBox fingerprintCheckBox;
    /**
     * Stays null below API 23, because onCreate only fetches the service on M and later; every use
     * checks for null first.
     */
    private FingerprintManager fingerprintManager;
    private TextView lockTypeDescription;
    private TextView lockModeDescription;
    /**
     * These four rows are shown or hidden by updateLockTypeViews: for a PIN or pattern type,
     * exactly one of the matching set and change rows is visible and both rows of the other type
     * are hidden.
     */
    private View setPinLayout;
    private View changePinLayout;
    private View setPatternLayout;
    private View changePatternLayout;
    private View lockModeLayout;

    /**
     * Shows the dialog to go to the settings
     *
     * @param showMainSettings true if go to the main device settings page overwise the security page
     */
    private void showNoFingerprintDialog(boolean showMainSettings) {
        // The dialog cannot be dismissed by tapping outside it, so the user must press OK or
        // Cancel. OK only leaves for system settings and does not change the fingerprint flag.
        // Cancel clears the flag and saves it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_fingerprint_info);
        builder.setTitle(R.string.app_name);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller passes false when the fingerprint hardware exists but has no enrolled
                // prints, which opens the security settings page. It passes true on the
                // FingerprintAuth path, which opens the top-level settings page.
                startActivity(new Intent(showMainSettings ? Settings.ACTION_SETTINGS : Settings.ACTION_SECURITY_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppSettings.getInstance().setFingerprintActivated(false);
                AppSettings.getInstance().save();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * @return true if Fingerprint authentification is available on the device
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isFingerprintAvailable() {
        // Available through the platform API only when the manager exists and reports hardware;
        // otherwise the Spass check below may still set the result.
        boolean fingerprintAuthMethodsAvailable = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        // Fall back to the Samsung Pass SDK on Samsung devices
        if (!fingerprintAuthMethodsAvailable && SsdkVendorCheck.isSamsungDevice()) {
            Spass spass = new Spass();
            try {
                spass.initialize(SettingsActivity.this.getApplicationContext());
                // The result becomes whatever Spass.isFeatureEnabled(0) returns on this device.
                fingerprintAuthMethodsAvailable = spass.isFeatureEnabled(0);
            } catch (SsdkUnsupportedException | UnsupportedOperationException e) {
                // If Spass cannot initialize, the device is treated as having no fingerprint
                // support.
                return false;
            }
        }
        return fingerprintAuthMethodsAvailable;
    }

    /**
     * Enables the Fingerprint autentification if available on the device
     */
    private void enableFingerprintLock() {
        // Below API 23 nothing happens, so the stored flag keeps its old value and the caller's
        // checkbox, which re-reads the flag, ends up showing that old value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Platform hardware with at least one enrolled finger skips both branches and goes
            // straight to enabling the flag.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    // No finger prints are registered
                    showNoFingerprintDialog(false);
                    return;
                }
            } else if (!FingerprintAuth.getInstance().hasRegisteredFingerprint()) {
                // No finger prints are registered
                showNoFingerprintDialog(true);
                return;
            }
            // Reached only when some fingerprint exists on one of the two paths; every early
            // return leaves the flag as it was.
            AppSettings.getInstance().setFingerprintActivated(true);
            AppSettings.getInstance().save();
        }
    }

    /**
     * Updates the description text of the lock mode
     */
    private void updateLockModeText() {
        // Every mode other than LockModes.FIRST shows the screen-closed text, so no third text
        // exists.
        if (lockModeDescription != null) {
            if (AppSettings.getInstance().getLockMode() == LockModes.FIRST) {
                lockModeDescription.setText(R.string.lock_mode_immediately);
            } else {
                lockModeDescription.setText(R.string.lock_mode_when_screen_is_closed);
            }
        }
    }

    /**
     * Updates the lock type views showing the right for the current selected lock type
     */
    private void updateLockTypeViews() {
        // Only the description view is null-checked; the four layouts are dereferenced directly,
        // so this must run after onCreate has found them. A lock type matching no case changes
        // nothing.
        if (lockTypeDescription != null) {
            switch (AppSettings.getInstance().getLockType()) {
                // For NONE, all four rows are hidden and the description keeps its current text.
                case LockTypes.NONE:
                    setPatternLayout.setVisibility(View.GONE);
                    changePatternLayout.setVisibility(View.GONE);
                    setPinLayout.setVisibility(View.GONE);
                    changePinLayout.setVisibility(View.GONE);
                    break;
                case LockTypes.FIRST:
                    lockTypeDescription.setText(R.string.lock_type_pin);
                    setPatternLayout.setVisibility(View.GONE);
                    changePatternLayout.setVisibility(View.GONE);
                    // Whether a PIN is already stored decides between the set row and the change
                    // row.
                    if (AppSettings.getInstance().hasPassword()) {
                        setPinLayout.setVisibility(View.GONE);
                        changePinLayout.setVisibility(View.VISIBLE);
                    } else {
                        setPinLayout.setVisibility(View.VISIBLE);
                        changePinLayout.setVisibility(View.GONE);
                    }
                    break;
                case LockTypes.SECOND:
                    lockTypeDescription.setText(R.string.lock_type_pattern);
                    setPinLayout.setVisibility(View.GONE);
                    changePinLayout.setVisibility(View.GONE);
                    // Whether a pattern is already stored decides between the set row and the
                    // change row.
                    if (AppSettings.getInstance().hasPattern()) {
                        setPatternLayout.setVisibility(View.GONE);
                        changePatternLayout.setVisibility(View.VISIBLE);
                    } else {
                        setPatternLayout.setVisibility(View.VISIBLE);
                        changePatternLayout.setVisibility(View.GONE);
                    }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so its up arrow is handled by onSupportNavigateUp,
        // which finishes this activity.
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }

        // FingerprintManager exists only from API 23, so on older devices the field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        }

        // setting PIN
        setPinLayout = findViewById(R.id.activity_settings_set_pin_layout);
        // ACTION_SET_PASSWORD tells LockScreen to record a new PIN; the view update happens in
        // onResume once the user comes back.
        setPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, LockScreen.class);
                i.setAction(LockScreen.ACTION_SET_PASSWORD);
                startActivity(i);
            }
        });

        // change PIN
        changePinLayout = findViewById(R.id.activity_settings_change_pin_layout);
        // Same screen as the set row, but ACTION_CHANGE_PASSWORD asks it to change the PIN that is
        // already stored.
        changePinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, LockScreen.class);
                i.setAction(LockScreen.ACTION_CHANGE_PASSWORD);
                startActivity(i);
            }
        });

        // setting PATTERN
        setPatternLayout = findViewById(R.id.activity_settings_set_pattern_layout);
        // Pattern counterpart of the set PIN row; PatternLockScreen uses its own action constants.
        setPatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, PatternLockScreen.class);
                i.setAction(PatternLockScreen.SET_PASSWORD_ACTION);
                startActivity(i);
            }
        });

        // change PATTERN
        changePatternLayout = findViewById(R.id.activity_settings_change_pattern_layout);
        changePatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, PatternLockScreen.class);
                i.setAction(PatternLockScreen.CHANGE_PASSWORD_ACTION);
                startActivity(i);
            }
        });

        // lock mode
        lockModeDescription = findViewById(R.id.activity_setting_lock_mode_description);
        // Must come after lockModeDescription is assigned, or the null guard would skip the text.
        updateLockModeText();

        lockModeLayout = findViewById(R.id.activity_settings_lock_mode_layout);
        lockModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle(SettingsActivity.this.getResources().getString(R.string.app_name));
                // The stored mode minus one becomes the preselected index. For example, a stored 2
                // checks the second item, and a stored 0 gives -1, which leaves no item checked.
                int checkedItem = AppSettings.getInstance().getLockMode();
                builder.setSingleChoiceItems(new CharSequence[]{
                                SettingsActivity.this.getResources().getString(R.string.lock_mode_immediately),
                                SettingsActivity.this.getResources().getString(R.string.lock_mode_when_screen_is_closed)},
                        checkedItem - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is saved as LockModes.FIRST and index 1 as
                                // LockModes.SECOND, so this mapping and the item order above must
                                // stay in step.
                                dialog.dismiss();
                                AppSettings appSettings = AppSettings.getInstance();
                                switch (which) {
                                    case 0:
                                        appSettings.setLockMode(LockModes.FIRST);
                                        break;
                                    case 1:
                                        appSettings.setLockMode(LockModes.SECOND);
                                        break;
                                }
                                appSettings.save();
                                // Runs after save so the label shows the value just stored.
                                updateLockModeText();
                            }
                        });
                builder.show();
            }
        });

        // Lock type
        lockTypeDescription = findViewById(R.id.activity_settings_lock_type_description);
        // Safe at this point because the four PIN and pattern layouts were found above; moving
        // this call earlier would dereference null layouts.
        updateLockTypeViews();

        View selectLockTypeLayout = findViewById(R.id.activity_settings_select_lock_type_layout);
        selectLockTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle(SettingsActivity.this.getResources().getString(R.string.app_name));
                // Uses the same minus-one mapping as the lock mode chooser: index 0 is
                // LockTypes.FIRST (PIN) and index 1 is LockTypes.SECOND (pattern).
                int checkedItem = AppSettings.getInstance().getLockType();
                builder.setSingleChoiceItems(new CharSequence[]{
                                SettingsActivity.this.getResources().getString(R.string.lock_type_pin),
                                SettingsActivity.this.getResources().getString(R.string.lock_type_pattern)},
                        checkedItem - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppSettings appSettings = AppSettings.getInstance();
                                switch (which) {
                                    case 0:
                                        // The new type is stored even when no PIN exists yet.
                                        // startActivity returns right away, so save and
                                        // updateLockTypeViews run before the PIN screen appears,
                                        // and onResume refreshes the rows when the user returns.
                                        appSettings.setLockType(LockTypes.FIRST);
                                        if (!appSettings.hasPassword()) {
                                            // User has no pin defined
                                            Intent i = new Intent(SettingsActivity.this, LockScreen.class);
                                            i.setAction(LockScreen.ACTION_SET_PASSWORD);
                                            startActivity(i);
                                        }
                                        break;
                                    case 1:
                                        // Same flow for the pattern: store the type, then open the
                                        // pattern setup screen if no pattern is stored.
                                        appSettings.setLockType(LockTypes.SECOND);
                                        if (!appSettings.hasPattern()) {
                                            // User has no pattern defined
                                            Intent i = new Intent(SettingsActivity.this, PatternLockScreen.class);
                                            i.setAction(PatternLockScreen.SET_PASSWORD_ACTION);
                                            startActivity(i);
                                        }
                                        break;
                                }
                                appSettings.save();
                                updateLockTypeViews();
                            }
                        });
                builder.show();
            }
        });
        // The type chooser stays hidden until a PIN or a pattern exists. This check runs only in
        // onCreate, not in onResume.
        if (!AppSettings.getInstance().hasPassword() && !AppSettings.getInstance().hasPattern()) {
            selectLockTypeLayout.setVisibility(View.GONE);
        } else {
            selectLockTypeLayout.setVisibility(View.VISIBLE);
        }

        // Device admin
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(this, DeviceAdmin.class);
        View deviceAdminView = findViewById(R.id.activity_settings_device_admin);
        deviceAdminCheckBox = findViewById(R.id.activity_settings_device_admin_checkbox);
        // The initial checkbox state comes from the system, not from stored settings.
        deviceAdminActive = devicePolicyManager.isAdminActive(componentName);
        deviceAdminCheckBox.setChecked(deviceAdminActive);
        deviceAdminView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row toggles admin status. When admin is inactive, it opens the
                // system add-admin screen and ticks the box before the user answers; if the user
                // declines, onResume unticks it again from isAdminActive.
                if (!devicePolicyManager.isAdminActive(componentName)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                    startActivity(intent);
                    deviceAdminCheckBox.setChecked(true);
                } else {
                    // Removing admin takes effect without a confirmation screen, so the box is
                    // unticked at once.
                    devicePolicyManager.removeActiveAdmin(componentName);
                    deviceAdminCheckBox.setChecked(false);
                }
            }
        });


        // The same toggle as the row handler, reached when the checkbox itself is tapped; the
        // box's own toggle is overwritten by the setChecked calls below.
        deviceAdminCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queried fresh on each tap, because the user may have changed admin status in
                // system settings.
                deviceAdminActive = devicePolicyManager.isAdminActive(componentName);
                if (!deviceAdminActive) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                    startActivity(intent);
                    deviceAdminCheckBox.setChecked(true);
                } else {
                    devicePolicyManager.removeActiveAdmin(componentName);
                    deviceAdminCheckBox.setChecked(false);
                }
            }
        });

        // Fingerprint
        View fingerprintLayout = findViewById(R.id.activity_settings_fingerprint_layout);
        fingerprintCheckBox = findViewById(R.id.activity_settings_fingerprint_checkbox);
        fingerprintCheckBox.setChecked(AppSettings.getInstance().isFingerprintActivated());
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row does not toggle the checkbox, so isChecked still holds the
                // state from before the tap; unchecked means the user wants to turn fingerprint
                // on.
                if (!fingerprintCheckBox.isChecked()) {
                    enableFingerprintLock();
                    // The box mirrors the stored flag, so it stays unchecked when
                    // enableFingerprintLock returned early or showed the no-fingerprint dialog.
                    fingerprintCheckBox.setChecked(AppSettings.getInstance().isFingerprintActivated());
                } else {
                    fingerprintCheckBox.setChecked(false);
                    AppSettings.getInstance().setFingerprintActivated(false);
                    AppSettings.getInstance().save();
                }
            }
        });

        fingerprintCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so here isChecked is
                // the new state, which is why the test is the reverse of the row handler's.
                if (fingerprintCheckBox.isChecked()) {
                    enableFingerprintLock();
                    fingerprintCheckBox.setChecked(AppSettings.getInstance().isFingerprintActivated());
                } else {
                    fingerprintCheckBox.setChecked(false);
                    AppSettings.getInstance().setFingerprintActivated(false);
                    AppSettings.getInstance().save();
                }
            }
        });

        // Below API 23 the row keeps the visibility set in the layout file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The row is shown only when fingerprint is available and a PIN or pattern exists to
            // fall back on.
            if (isFingerprintAvailable() && (AppSettings.getInstance().hasPassword() || AppSettings.getInstance().hasPattern())) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            } else {
                fingerprintLayout.setVisibility(View.GONE);
            }
        }

        // device vibration
        View vibrationLayout = findViewById(R.id.activity_settings_vibration_layout);
        final CheckBox vibrationCheckBox = findViewById(R.id.activity_settings_vibration_checkbox);
        vibrationCheckBox.setChecked(AppSettings.getInstance().isVibration());

        vibrationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row flips the box by hand and stores the new value; a tap on the
                // checkbox has already flipped it, so that handler only stores the value.
                vibrationCheckBox.setChecked(!vibrationCheckBox.isChecked());
                AppSettings.getInstance().setVibration(vibrationCheckBox.isChecked());
                AppSettings.getInstance().save();
            }
        });

        vibrationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setVibration(vibrationCheckBox.isChecked());
                AppSettings.getInstance().save();
            }
        });

        View purchaseBox = findViewById(R.id.activity_settings_license_key_layout);
        purchaseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start purchase process
                Intent intent = new Intent(SettingsActivity.this, BillingActivity.class);
                // Opens the purchase screen; nothing in this activity changes.
                SettingsActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells AppCompat the up navigation was handled.
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the checkbox back in line with the system after the add-admin screen, which may
        // have been declined.
        if (!devicePolicyManager.isAdminActive(componentName)) {
            deviceAdminCheckBox.setChecked(false);
        } else {
            deviceAdminCheckBox.setChecked(true);
        }
        // Refreshes the PIN and pattern rows after LockScreen or PatternLockScreen may have stored
        // a new secret.
        updateLockTypeViews();
        // Shows the stored flag, which the no-fingerprint dialog's Cancel button may have cleared.
        if (AppSettings.getInstance().isFingerprintActivated()) {
            fingerprintCheckBox.setChecked(true);
        } else {
            fingerprintCheckBox.setChecked(false);
        }

    }
}
