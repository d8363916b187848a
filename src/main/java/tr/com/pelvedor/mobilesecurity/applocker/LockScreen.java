package tr.com.pelvedor.mobilesecurity.applocker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FingerprintAuth;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FingerprintCallback;
import tr.com.pelvedor.mobilesecurity.applocker.ui.Keypad;
import tr.com.pelvedor.mobilesecurity.applocker.ui.KeypadKey;

/**
 * Single PIN screen with three modes taken from the intent action: set a new PIN, change the PIN
 * after checking the old one, or unlock a locked package. PINs are always four digits.
 */
public class LockScreen extends AppCompatActivity implements FingerprintCallback.FingerprintListener, FingerprintAuth.AuthSuccessListener {

    //Add this Action and start this activity for creating new password.
    //In onCreate method, isSetMode flag is set for creating new password mode.
    public static final String ACTION_SET_PASSWORD = "tr.com.pelvedor.mobilesecurity.applocker.intent.ACTION_SET_PASSWORD";

    //Add this Action and start this activity for changing existing password.
    //In onCreate method, isChangeMode flag is set for changing existing password mode.
    public static final String ACTION_CHANGE_PASSWORD = "tr.com.pelvedor.mobilesecurity.applocker.intent.ACTION_CHANGE_PASSWORD";

    //Variables for entering password with keypad digit view
    private TextView firstDigitView;
    private TextView secondDigitView;
    private TextView thirdDigitView;
    private TextView fourthDigitView;
    private String enteredPassword = "";

    //Information view of activity
    private TextView informationView;
    //The Locked App package name
    private String lockedPackage;
    //Passwords entered by the user in creating new password process
    private String firstPassword = "";
    private String secondPassword = "";
    //Label of locked app. We will use this variable for more structured informationView.
    private String lockedAppLabel;
    //Activity is opened because first unlocking the app
    private boolean isUnlockMode = false;
    //Activity is opened for setting a new password
    private boolean isSetMode = false;
    //Activity is opened because change password with validate last password
    private boolean isChangeMode = false;
    //Second master password is checking for creating final password.
    private boolean isConfirmStep = false;
    //Set a new password when old password is true in change password mode
    private boolean isNewPasswordStep = false;


    //Keypad user interface
    private Keypad keypad;

    private boolean isFromMainActivity = false;

    //Hide this activity and show launcher
    private void goToHome() {
        // ACTION_MAIN with CATEGORY_HOME resolves to the device launcher.
        Intent selectHome = new Intent();
        selectHome.setAction(Intent.ACTION_MAIN);
        selectHome.addCategory(Intent.CATEGORY_HOME);
        startActivity(selectHome);
    }

    //IN unlocking locked apps mode, this method validate user entered password
    private void verifyPassword() {
        final AppSettings settings = AppSettings.getInstance();
        // Saving happens before finish, so the unlocked package is stored before the locked app
        // becomes visible again.
        if (settings.checkPassword(enteredPassword)) {
            //If password is true add this package to temporary unlocked apps
            if(!FileNames.isNullOrEmpty(lockedPackage)) {
                settings.addUnlockedApp(lockedPackage);
                settings.setLastLockedApp(lockedPackage);
                settings.save();
            }
            //Activate protection for itself.
            if(isFromMainActivity) {
                settings.setAppActive(true);
                settings.save();
            }
            finish();
        } else {
            enteredPassword = "";
            firstDigitView.setText("_");
            secondDigitView.setText("_");
            thirdDigitView.setText("_");
            fourthDigitView.setText("_");
            informationView.setText(getString(R.string.activity_lock_screen_enter_confirm_password_retry));
            keypad.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.keypad_error_drawable));
            //Reset ui to old state after 2 second
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockScreen.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Show info for only locked app unlock mode.
                            informationView.setText(String.format(Locale.getDefault(),
                                    getString(R.string.activity_lock_screen_enter_pin), lockedAppLabel));
                            // enteredPassword was already cleared before the delay. Clearing it
                            // again also drops any digits typed during the 2 seconds, so their
                            // slots are blanked too.
                            firstPassword = secondPassword = enteredPassword = "";
                            firstDigitView.setText("_");
                            secondDigitView.setText("_");
                            thirdDigitView.setText("_");
                            fourthDigitView.setText("_");
                            keypad.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
                        }
                    });
                }
            }, 2000);
        }
    }

    private static final String KEY_ALIAS = "PELVEDOR";
    private KeyStore keyStore;
    private Cipher cipher;

    private void createKeyStoreKey() throws KeyInitException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                KeyGenerator keyGenerator = KeyGenerator
                        .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                // AndroidKeyStore must be loaded with a null parameter before it can be used.
                keyStore.load(null);
                // Block mode and padding set here must match the transformation in initCipher.
                // Otherwise cipher.init fails for this key.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        // Require the user to authenticate with a fingerprint to authorize every use
                        // of the key
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            } catch (KeyStoreException
                    | NoSuchAlgorithmException
                    | NoSuchProviderException
                    | InvalidAlgorithmParameterException
                    | CertificateException
                    | IOException exc) {
                exc.printStackTrace();
                throw new KeyInitException(exc);
            }
        }
    }


    private android.os.Handler handler = new Handler();
    /**
     * Shared task so its pending posts can be cancelled with removeCallbacks.
     */
    private Runnable resetKeypadColorTask = new Runnable() {
        @Override
        public void run() {
            LockScreen.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    keypad.setBackgroundColor(ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.primary));
                }
            });
        }
    };

    private void startFingerprintAuth() {

        // API 23 checking fingerprint availability
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintAuth fingerprintAuth = FingerprintAuth.getInstance();

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // A null FingerprintManager is handled the same way as missing hardware: use
            // FingerprintAuth if it is supported, otherwise turn the feature off.
            if (fingerprintManager == null) {
                if (fingerprintAuth.isSupported() && !fingerprintAuth.isSdkUnsupported()) {
                    fingerprintAuth.setAuthCallback(this);
                    fingerprintAuth.startIdentify();
                } else {
                    // Saving persists the disabled flag, so onCreate will not try fingerprint
                    // again until the setting is turned back on.
                    AppSettings.getInstance().setFingerprintActivated(false);
                    AppSettings.getInstance().save();
                }
                return;
            }

            FingerprintCallback callback = new FingerprintCallback(this);
            callback.setListener(this);

            // Without hardware reported by the platform API, the FingerprintAuth path is tried
            // instead. If it is unsupported too, the setting is turned off.
            if (!fingerprintManager.isHardwareDetected()) {
                if (fingerprintAuth.isSupported() && !fingerprintAuth.isSdkUnsupported()) {
                    fingerprintAuth.setAuthCallback(this);
                    fingerprintAuth.startIdentify();
                } else {
                    AppSettings.getInstance().setFingerprintActivated(false);
                    AppSettings.getInstance().save();
                }
            }
            // Required fingerprint check permission
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                AppSettings.getInstance().setFingerprintActivated(false);
                AppSettings.getInstance().save();
            }
            // Checking has any fingerprint in system settings
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                AppSettings.getInstance().setFingerprintActivated(false);
                AppSettings.getInstance().save();
            }
            // Android phone don't have locker screen
            else if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(this, R.string.enable_lockscreen_info, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The key is created with user authentication required, so the cipher built on
                    // it only becomes usable once fingerprint authentication succeeds through the
                    // CryptoObject.
                    createKeyStoreKey();
                } catch (KeyInitException exc) {
                    exc.printStackTrace();
                    // Without the key there is no cipher to authenticate; the PIN still unlocks.
                    return;
                }
                if (initCipher()) {
                    // If the cipher is initialized successfully, start authentication
                    callback.authenticate(fingerprintManager, new FingerprintManager.CryptoObject(cipher));
                }
            }
        } else {
            AppSettings.getInstance().setFingerprintActivated(false);
            AppSettings.getInstance().save();
        }
    }

    /**
     * Wraps the checked key store and key generator exceptions into one type.
     */
    public static class KeyInitException extends Exception {
        public KeyInitException(Exception e) {
            super(e);
        }
    }

    //Remove entered digit in any page by user of keypad
    private void removeLastDigit() {
        // Acts on the buffer being typed (see addDigit). After trimming, the new length n picks
        // slot n+1 to blank, e.g. "123" becomes "12" and the third view is blanked.
        String typed = isConfirmStep ? firstPassword : isNewPasswordStep ? secondPassword : enteredPassword;
        if(FileNames.isNullOrEmpty(typed)) return;
        typed = typed.substring(0, typed.length() - 1);
        if (isConfirmStep) firstPassword = typed; else if (isNewPasswordStep) secondPassword = typed; else enteredPassword = typed;
        TextView digitView;
        switch (typed.length()) {
            case 0:
                digitView = firstDigitView;
                break;
            case 1:
                digitView = secondDigitView;
                break;
            case 2:
                digitView = thirdDigitView;
                break;
            case 3:
                digitView = fourthDigitView;
                break;
            default:
                // Cannot be reached while enteredPassword holds at most four digits, because the
                // length after trimming is 0 to 3.
                throw new IndexOutOfBoundsException("userPassword argument is out of range.");
        }
        digitView.setText("_");
    }

    //When user pressed keypad, add pressed digit to entered password and check functionality
    private void addDigit(final String digit) {
        // Which buffer receives the digit depends on the step. In set mode, enteredPassword holds
        // the first entry and firstPassword the confirmation. In change mode, enteredPassword
        // holds the old PIN, secondPassword the new PIN and firstPassword its confirmation. So
        // firstPassword is always the last entry typed.
        String userPassword;
        if (isSetMode || isChangeMode) {
            if (isConfirmStep) {
                firstPassword += digit;
                userPassword = firstPassword;
            } else if(isNewPasswordStep) {
                secondPassword += digit;
                userPassword = secondPassword;
            } else {
                enteredPassword += digit;
                userPassword = enteredPassword;
            }
        } else if (isUnlockMode) {
            enteredPassword += digit;
            userPassword = enteredPassword;
        } else {
            userPassword = "";
        }
        //Refresh informationView to default status when last operation fail for set or change password mode
        if (FileNames.equalsNullSafe(informationView.getText().toString(), getString(R.string.activity_lock_screen_enter_confirm_password_retry))) {
            if (isConfirmStep) {
                informationView.setText(R.string.activity_lock_screen_enter_confirm_password);
            } else {
                informationView.setText(String.format(Locale.getDefault(),
                        getString(R.string.activity_lock_screen_enter_pin), lockedAppLabel));
            }
        }
        TextView digitView;
        // The buffer length selects the slot to mark, e.g. "12" marks the second view. Reaching 4
        // ends the entry. Length 0 happens when no mode flag is set, and it falls to the default
        // case and throws.
        switch (userPassword.length()) {
            case 1:
                digitView = firstDigitView;
                break;
            case 2:
                digitView = secondDigitView;
                break;
            case 3:
                digitView = thirdDigitView;
                break;
            case 4:
                fourthDigitView.setText("*");
                //Refresh to first state always for set or change password mode
                if(isSetMode || isChangeMode) {
                    firstDigitView.setText("_");
                    secondDigitView.setText("_");
                    thirdDigitView.setText("_");
                    fourthDigitView.setText("_");
                }
                if (isSetMode) {
                    //If we are in set mode password function of this activity...
                    //call this block
                    if (isConfirmStep) {
                        //If in confirm step of set password mode .
                        //Check user entered confirm password with last entered password.
                        if (FileNames.equalsNullSafe(enteredPassword, firstPassword)) {
                            //Last digit from user was entered. Now password is ready.
                            //Save this password as a master password in settings file.
                            AppSettings.getInstance().setPassword(firstPassword);
                            AppSettings.getInstance().save();
                            finish();
                        } else {
                            //Show error meesage for user for typing new password
                            //Set information to firt creating password process
                            informationView.setText(getString(R.string.activity_lock_screen_enter_set_password));
                            //This is first step for creating password.
                            isConfirmStep = false;
                            //All password variables set to empty string for fresh start.
                            enteredPassword = firstPassword = "";
                        }
                    } else {
                        //Now confirm password will be entered in second step.
                        //Change information of activity in runtime with entering enter confirmation
                        //password creation text.
                        isConfirmStep = true;
                        informationView.setText(getString(R.string.activity_lock_screen_enter_confirm_password));
                    }
                } else if(isChangeMode) {
                    //In change password mode, user first enters the current old password for validation,
                    //then enters the new password and confirms it.
                    if(isConfirmStep) {
                        //Check final check for new password input two times
                        if (FileNames.equalsNullSafe(secondPassword, firstPassword)) {
                            //Entered password is match second password.
                            //Save password to settings and finish this activity.
                            AppSettings.getInstance().setPassword(firstPassword);
                            AppSettings.getInstance().save();
                            finish();
                        } else {
                            //Set password and retype password mismatch. Show error message to user
                            //Go to error page of activity
                            firstPassword = "";
                            informationView.setText(getString(R.string.activity_lock_screen_enter_confirm_password_retry));
                            keypad.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.keypad_error_drawable));
                            // Removing the pending task first keeps only one reset queued, so
                            // repeated mismatches restart the 3-second delay instead of stacking
                            // resets.
                            handler.removeCallbacks(resetKeypadColorTask);
                            handler.postDelayed(resetKeypadColorTask, 3000);
                        }
                    } else {
                        // The new PIN is complete in secondPassword. Later digits go to
                        // firstPassword as the confirmation.
                        if(isNewPasswordStep) {
                            //Old password validation is true. Now validation for final password with
                            //first step of new password creating. Must set isConfirmStep variable to
                            //true for final password input
                            isConfirmStep = true;
                            informationView.setText(getString(R.string.activity_lock_screen_enter_confirm_password));
                            isNewPasswordStep = false;
                        } else {
                            //Focus to entering old pin mode. Now validate entered old password with
                            //current password of saved on settings.
                            if (AppSettings.getInstance().checkPassword(enteredPassword)) {
                                //Old password is true. Show information label to user for new password.
                                isNewPasswordStep = true;
                                informationView.setText(getString(R.string.activity_lock_screen_change_password_new));
                            } else {
                                //Old password is wrong. Show error message to user for retry process.
                                //Refresh all errors after 2 second.
                                informationView.setText(getString(R.string.activity_lock_screen_enter_confirm_password_retry));
                                keypad.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.keypad_error_drawable));
                                // All buffers are cleared so the next four digits are again read
                                // as the old PIN.
                                secondPassword = firstPassword = enteredPassword = "";
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LockScreen.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                informationView.setText(getString(R.string.activity_lock_screen_change_password_old));
                                                keypad.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
                                            }
                                        });
                                    }
                                }, 2000);
                            }
                        }
                    }
                } else {
                    //If we are here because of unlocking apps mode.
                    //So execute checking password function.
                    if (isUnlockMode) {
                        verifyPassword();
                    }
                }
                return;
            default:
                // Unlock mode keeps the length at most 4, because a wrong PIN resets
                // enteredPassword before another digit is added.
                throw new IndexOutOfBoundsException("userPassword argument is out of range.");
        }
        digitView.setText("*");
        keypad.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isPasswordReset", true);
        startActivity(intent);
    }

    /**
     * Callback from FingerprintAuth. It has the same effect as onAuthenticated and as a correct
     * PIN in verifyPassword: mark the package unlocked, activate protection when opened from the
     * main activity, then close.
     */
    @Override
    public void onAuthSuccess() {
        AppSettings settings = AppSettings.getInstance();
        //Save locked app on unlocked apps in settings for temporary unlocking
        if(!FileNames.isNullOrEmpty(lockedPackage)) {
            settings.addUnlockedApp(lockedPackage);
            settings.setLastLockedApp(lockedPackage);
            settings.save();
        }
        //Activate protection when request came from MainActivity
        if(isFromMainActivity) {
            settings.setAppActive(true);
            settings.save();
        }
        finish();
    }

    /**
     * Callback from FingerprintCallback for the platform fingerprint path.
     */
    @Override
    public void onAuthenticated() {
        AppSettings settings = AppSettings.getInstance();
        //Save locked app on unlocked apps in settings for temporary unlocking
        if(!FileNames.isNullOrEmpty(lockedPackage)) {
            settings.addUnlockedApp(lockedPackage);
            settings.setLastLockedApp(lockedPackage);
            settings.save();
        }
        //Activate protection when request came from MainActivity
        if(isFromMainActivity) {
            settings.setAppActive(true);
            settings.save();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The launcher is started first so that leaving this screen goes home instead of back to
        // the locked app behind it.
        goToHome();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // When true, a successful unlock also turns protection on via setAppActive.
        isFromMainActivity = intent.getBooleanExtra("isCameFromMainActivity", false);
        //Package name of the app being unlocked
        lockedPackage = intent.getStringExtra("lastActivity");

        //Add flags for keeping screen on and hiding statusbar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set the system ui flags to hide status bar and navigation bar.
        //Add immersive sticky flag where the api level supports it.
        int flag =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flag);

        setContentView(R.layout.activity_lock_screen);
        //Don't show any bar in full-screen mode
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Fingerprint is started before the mode is known, so it also runs in set and change modes
        // while the setting is on.
        if (AppSettings.getInstance().isFingerprintActivated()) {
            //Start fingerprint authentication process
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startFingerprintAuth();
            }
        }

        //Save mode of this activity according to extra passed in getAction() function.

        String infotext = "";
        lockedAppLabel = "";
        if(!FileNames.isNullOrEmpty(lockedPackage)) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(lockedPackage, PackageManager.GET_META_DATA);
                lockedAppLabel = (String) getPackageManager().getApplicationLabel(info);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Falls back to the app name when no package was passed or its label could not be read.
        if(FileNames.isNullOrEmpty(lockedAppLabel)) {
            lockedAppLabel = getString(R.string.app_name);
        }

        //Change locked app icon
        ImageView appIcon = findViewById(R.id.locked_app_icon);
        if(appIcon != null) {
            if(isFromMainActivity) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
            } else {
                try {
                    appIcon.setImageDrawable(getPackageManager().getApplicationIcon(lockedPackage));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // An action other than the two constants leaves every mode flag false, and typed digits
        // then hit the default case in addDigit.
        if (!FileNames.isNullOrEmpty(action)) {
            if (FileNames.equalsNullSafe(action, ACTION_SET_PASSWORD)) {
                //If we are here because of being first mode of this activity.
                //So we need this Mode.
                isSetMode = true;
                infotext = getResources().getString(R.string.activity_lock_screen_enter_set_password);
            } else if (FileNames.equalsNullSafe(action, ACTION_CHANGE_PASSWORD)) {
                infotext = getResources().getString(R.string.activity_lock_screen_change_password_old);
                isChangeMode = true;
            }
        } else {
            //Call is came from unlocking locked app service.
            isUnlockMode = true;
            //activity_lock_screen_enter_pin
            infotext = String.format(Locale.getDefault(), getString(R.string.activity_lock_screen_enter_pin), lockedAppLabel);
        }

        //Change information text
        informationView = findViewById(R.id.activity_lock_screen_information);
        if (informationView != null) {
            informationView.setText(infotext);
        }

        firstDigitView = findViewById(R.id.activity_lock_screen_password_first_digit);
        secondDigitView = findViewById(R.id.activity_lock_screen_password_second_digit);
        thirdDigitView = findViewById(R.id.activity_lock_screen_password_third_digit);
        fourthDigitView = findViewById(R.id.activity_lock_screen_password_fourth_digit);

        View passwordResetView = findViewById(R.id.activity_lock_screen_reset_password);
        // The reset link is shown only when unlocking. Its click listener is attached in every
        // mode.
        if(isUnlockMode) {
            passwordResetView.setVisibility(View.VISIBLE);
        }
        passwordResetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResetPassword();
            }
        });

        findViewById(R.id.activity_lock_screen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });

        keypad = findViewById(R.id.activity_lock_screen_keypad);
        if(keypad != null) {
            //Add listener to keypad element
            keypad.setKeypadListener(new Keypad.KeyListener() {
                @Override
                public void onKeyPressed(Keypad k, KeypadKey key) {
                    //Vibrate if vibration mode activated in settings
                    if(AppSettings.getInstance().isVibration()) {
                        // Both ignore flags make the app's own vibration setting the only thing
                        // that decides whether the key press vibrates.
                        k.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                    }
                    //Pressed letter will be catch here and add to entered password
                    addDigit(key.getKeypadLetter());
                }

                @Override
                public void onSkip(Keypad k) {
                    //user pressed skip button
                }

                @Override
                public void onDelete(Keypad k) {
                    //user pressed delete button on keypad
                    removeLastDigit();
                }
            });
            keypad.setShowDeleteButton(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The transformation must match the CBC mode and PKCS7 padding the key was
                // generated with.
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get Cipher", e);
            }

            try {
                // The key is read again by alias from AndroidKeyStore. This relies on keyStore
                // having been set by createKeyStoreKey.
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS,
                        null);
                // Encrypt mode needs no IV from the caller. The key needs user authentication, so
                // the cipher is only usable after the fingerprint check passes.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (KeyStoreException | CertificateException
                    | UnrecoverableKeyException | IOException
                    | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        } else {
            return false;
        }
    }
}
