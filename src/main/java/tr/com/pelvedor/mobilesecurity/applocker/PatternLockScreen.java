/*
 * Full-screen lock screen that reads a drawn pattern and, depending on the launching intent's
 * action, unlocks a locked app, sets a first pattern or changes an existing one. onCreate picks
 * the mode from the action, and no action means unlock. The pattern listener then walks a small
 * state machine driven by isConfirmingNewPattern and isEnteringNewPattern, keeping drafts in
 * firstPattern, secondPattern and thirdPattern. When fingerprint unlocking is on in AppSettings,
 * startFingerprintAuth runs first, through FingerprintManager with a keystore-backed cipher or
 * through FingerprintAuth. Every successful unlock path records the locked package, marks the app
 * active when launched from the main screen, and finishes.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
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
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FingerprintAuth;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FingerprintCallback;
import tr.com.pelvedor.mobilesecurity.applocker.ui.MaterialLockView;

/**
 * Implements both fingerprint listener interfaces, so the platform path (onAuthenticated) and the
 * FingerprintAuth path (onAuthSuccess) end in the same unlock bookkeeping.
 */
public class PatternLockScreen extends AppCompatActivity
		implements FingerprintCallback.FingerprintListener, FingerprintAuth.AuthSuccessListener {
	/**
	 * Actions that switch the screen into set-pattern or change-pattern mode. Any other non-empty
	 * action leaves all three mode flags false, so patterns are read but nothing is checked or
	 * saved.
	 */
	public static final String SET_PASSWORD_ACTION = "tr.com.pelvedor.mobilesecurity.applocker.intent.ACTION_SET_PASSWORD";
	public static final String CHANGE_PASSWORD_ACTION = "tr.com.pelvedor.mobilesecurity.applocker.intent.ACTION_CHANGE_PASSWORD";
	/**
	 * Alias of the AES key in the Android Keystore; createKey generates the key under it and
	 * initFingerprintCipher looks the key up by it.
	 */
	private static final String KEY_NAME = "PELVEDOR";

	/**
	 * Pattern drafts. firstPattern holds the unlock attempt, the first entry when setting, or the
	 * old pattern when changing; secondPattern holds the confirmation; thirdPattern holds the new
	 * pattern in change mode.
	 */
	private String firstPattern = "";
	private String secondPattern = "";
	private String thirdPattern = "";
	/**
	 * onCreate sets at most one of these three mode flags, from the intent action; the next two
	 * flags track the current step within set or change mode.
	 */
	private boolean isUnlockMode = false;
	private boolean isSetPasswordMode = false;
	private boolean isChangePasswordMode = false;
	private boolean isConfirmingNewPattern = false;
	private boolean isEnteringNewPattern = false;
	/**
	 * Set from the isCameFromMainActivity extra; a successful unlock then also calls
	 * setAppActive(true), and the icon shown is this app's launcher icon.
	 */
	private boolean isFromMainActivity = false;
	private String lockedPackage;
	private String lockedAppLabel;
	private TextView infoTextView;
	private MaterialLockView patternView;
	/**
	 * Created during construction, so it posts to the thread that builds the activity; all delayed
	 * clears of the pattern view share it.
	 */
	private Handler handler = new Handler();
	/**
	 * Clears the drawn pattern after a delay; the null check keeps a clear from touching a view
	 * that was never assigned.
	 */
	private Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			PatternLockScreen.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (PatternLockScreen.this.patternView != null) {
						PatternLockScreen.this.patternView.clearPattern();
					}
				}
			});
		}
	};

	/**
	 * Restarts the 500 ms clear timer. Removing the pending task first keeps only one clear
	 * queued, so two quick patterns produce a single clear 500 ms after the latest.
	 */
	private void scheduleClearPattern() {
		handler.removeCallbacks(clearPatternTask);
		handler.postDelayed(clearPatternTask, 500L);
	}

	/**
	 * Sends the user to the launcher by starting the home intent rather than returning to the
	 * locked app.
	 */
	private void goToHome() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	// Android Keystore container that stores the key
	private KeyStore keyStore;

	// Cipher wrapped in the fingerprint CryptoObject
	private Cipher cipher;

	/**
	 * Generates an AES/CBC/PKCS7 key under KEY_NAME that needs user authentication for each use,
	 * and keeps the loaded keystore in keyStore for initFingerprintCipher. Below API 23 it does
	 * nothing and leaves keyStore null. Any keystore or generator failure is wrapped in
	 * KeyCreationException.
	 */
	private void createKey() throws KeyCreationException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeyStore”)
				keyStore = KeyStore.getInstance("AndroidKeyStore");

				// Obtain the key generator
				KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
						"AndroidKeyStore");

				// Initialize an empty KeyStore
				keyStore.load(null);

				//Initialize the KeyGenerator
				keyGenerator.init(new
						KeyGenParameterSpec.Builder(KEY_NAME,

						KeyProperties.PURPOSE_ENCRYPT |

								KeyProperties.PURPOSE_DECRYPT)

						// Require the user to authenticate to authorize every use of the key
						.setUserAuthenticationRequired(true)

						.setBlockModes(KeyProperties.BLOCK_MODE_CBC)

						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

						.build());
				//Generate the key
				keyGenerator.generateKey();

			} catch (KeyStoreException

					| NoSuchAlgorithmException

					| NoSuchProviderException

					| InvalidAlgorithmParameterException

					| CertificateException

					| IOException exc) {

				exc.printStackTrace();
				throw new KeyCreationException(exc);
			}
		}
	}

	/**
	 * Picks a fingerprint path. With no FingerprintManager, or one that reports no hardware, it
	 * falls back to FingerprintAuth if that helper is supported. With hardware, permission,
	 * enrolled fingerprints and a secure keyguard, it creates the key, wraps the cipher in a
	 * CryptoObject and starts FingerprintCallback. Missing permission, no enrolled fingerprints,
	 * no usable FingerprintAuth, or an API below 23 each turn the setting off and save it.
	 */
	private void startFingerprintAuth() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintAuth fpAuth = FingerprintAuth.getInstance();
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			FingerprintManager fingerPrintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

			if (fingerPrintManager != null) {
				// The helper is created up front, but only the hardware path below uses it.
				FingerprintCallback helper = new FingerprintCallback(this);
				//Add listener to stop or continue working
				helper.setListener(this);

				if (!fingerPrintManager.isHardwareDetected()) {
					if (fpAuth.isSupported() && !fpAuth.isSdkUnsupported()) {
						fpAuth.setAuthCallback(this);
						fpAuth.startIdentify();
					} else {
						AppSettings.getInstance().setFingerprintActivated(false);
						AppSettings.getInstance().save();
					}
				} else {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
						AppSettings.getInstance().setFingerprintActivated(false);
						AppSettings.getInstance().save();
					} else if (!fingerPrintManager.hasEnrolledFingerprints()) {
						AppSettings.getInstance().setFingerprintActivated(false);
						AppSettings.getInstance().save();
					} else {
						// Without a secure lock screen no key or cipher is set up. The setting
						// stays on, so this toast appears each time the screen is created.
						if (!keyguardManager.isKeyguardSecure()) {
							// Show a message that the user hasn't set up a lock screen.
							Toast.makeText(this,
									R.string.enable_lockscreen_info,
									Toast.LENGTH_SHORT).show();
						} else {
							// A key creation failure is logged and skips the cipher step; the
							// pattern still unlocks.
							try {
								createKey();
							} catch (KeyCreationException e) {
								e.printStackTrace();
								return;
							}

							// On this API level initFingerprintCipher returns true or throws a
							// RuntimeException, so a false result never reaches this check.
							if (initFingerprintCipher()) {
								FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
								helper.authenticate(fingerPrintManager, cryptoObject);
							}
						}
					}
				}
			} else {
				if (fpAuth.isSupported() && !fpAuth.isSdkUnsupported()) {
					fpAuth.setAuthCallback(this);
					fpAuth.startIdentify();
				} else {
					AppSettings.getInstance().setFingerprintActivated(false);
					AppSettings.getInstance().save();
				}
			}
		} else {
			AppSettings.getInstance().setFingerprintActivated(false);
			AppSettings.getInstance().save();
		}
	}

	/**
	 * Opens LoginActivity with isPasswordReset set; onCreate makes the link that triggers this
	 * visible only in unlock mode.
	 */
	private void openPasswordReset() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isPasswordReset", true);
		startActivity(intent);
	}

	/**
	 * Builds a cipher with the same algorithm, block mode and padding as the key from createKey,
	 * and initialises it for encryption with the stored key so it can back a CryptoObject. It
	 * reads keyStore, so createKey must run first. Failures in lookup or init become
	 * RuntimeException. It returns false only below API 23.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean initFingerprintCipher() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Obtain a cipher instance and configure it with the properties required for fingerprint

			try {
				cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"

						+ KeyProperties.BLOCK_MODE_CBC + "/"

						+ KeyProperties.ENCRYPTION_PADDING_PKCS7);

			} catch (NoSuchAlgorithmException

					| NoSuchPaddingException exc) {

				throw new RuntimeException("Failed to get Cipher", exc);

			}


			try {
				// Reloads the keystore before getKey; AndroidKeyStore is loaded with null rather
				// than an input stream.
				keyStore.load(null);

				SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);

				cipher.init(Cipher.ENCRYPT_MODE, key);

				// Return true if the cipher has been initialized successfully
				return true;
			} catch (KeyStoreException

					| CertificateException

					| UnrecoverableKeyException

					| IOException

					| NoSuchAlgorithmException

					| InvalidKeyException exc) {

				throw new RuntimeException("Failed to init Cipher", exc);
			}
		}
		return false;
	}

	/**
	 * Success callback from FingerprintAuth; it does the same bookkeeping as a correct pattern and
	 * then finishes.
	 */
	@Override
	public void onAuthSuccess() {
		AppSettings appSettings = AppSettings.getInstance();
		// An empty or missing lastActivity extra skips the per-app record; otherwise the package
		// joins the unlocked set and is stored as the last locked app.
		if (!FileNames.isNullOrEmpty(lockedPackage)) {
			appSettings.addUnlockedApp(lockedPackage);
			appSettings.setLastLockedApp(lockedPackage);
			appSettings.save();
		}
		if (isFromMainActivity) {
			appSettings.setAppActive(true);
			appSettings.save();
		}

		finish();
	}


	/**
	 * Success callback from FingerprintCallback on the platform path; it takes the same steps as
	 * onAuthSuccess.
	 */
	@Override
	public void onAuthenticated() {
		AppSettings appSettings = AppSettings.getInstance();

		if (!FileNames.isNullOrEmpty(lockedPackage)) {
			appSettings.addUnlockedApp(lockedPackage);
			appSettings.setLastLockedApp(lockedPackage);

			appSettings.save();
		}
		if (isFromMainActivity) {
			appSettings.setAppActive(true);
			appSettings.save();
		}
		finish();
	}

	/**
	 * Checked wrapper for the keystore and generator exceptions that createKey can hit, so callers
	 * catch a single type.
	 */
	public static class KeyCreationException extends Exception {
		public KeyCreationException(Exception exc) {
			super(exc);

		}
	}

	/**
	 * Back starts the home screen first; the default handling then finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		goToHome();
		super.onBackPressed();
	}


	/**
	 * Sets up a full-screen window that keeps the screen on and starts fingerprint auth if it is
	 * enabled. It then reads the intent: lastActivity gives the locked package, used for its label
	 * and icon, and the action selects the mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content is set, so it runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		int ui = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation and status bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Sticky immersive mode keeps the bars hidden after a swipe briefly reveals them; the
			// flag exists only from KitKat on.
			ui |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		// Fingerprint auth starts before the layout exists; its success callbacks only update
		// settings and finish, and touch no views.
		if (AppSettings.getInstance().isFingerprintActivated()) {
			startFingerprintAuth();
		}
		getWindow().getDecorView().setSystemUiVisibility(ui);
		setContentView(R.layout.activity_pattern_lock_screen);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		lockedPackage = intent.getStringExtra("lastActivity");
		String informationString = "";
		lockedAppLabel = "";
		if (!FileNames.isNullOrEmpty(lockedPackage)) {
			try {
				// If the package is not installed, the label stays empty and the check below falls
				// back to this app's name.
				lockedAppLabel = (String) getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(lockedPackage, PackageManager.GET_META_DATA));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (FileNames.isNullOrEmpty(lockedAppLabel)) {
			lockedAppLabel = getString(R.string.app_name);
		}
		isFromMainActivity = intent.getBooleanExtra("isCameFromMainActivity", false);
		ImageView lockedAppIconImageView = findViewById(R.id.locked_app_icon);
		if (lockedAppIconImageView != null) {
			if (isFromMainActivity) {
				lockedAppIconImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
			} else {
				// Without the main-activity flag, the locked package's own icon is loaded; a
				// package that cannot be found leaves the layout's image in place.
				try {
					lockedAppIconImageView.setImageDrawable(getPackageManager().getApplicationIcon(lockedPackage));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// No action means unlock mode, with the prompt formatted from the locked app's label; the
		// set and change actions each start with their own prompt.
		if (!FileNames.isNullOrEmpty(action)) {
			if (FileNames.equalsNullSafe(action, SET_PASSWORD_ACTION)) {
				isSetPasswordMode = true;
				informationString = getResources().getString(R.string.activity_pattern_lock_screen_enter_new_pattern);
			} else if (FileNames.equalsNullSafe(action, CHANGE_PASSWORD_ACTION)) {
				informationString = getResources().getString(R.string.activity_pattern_lock_screen_change_pattern_old);
				isChangePasswordMode = true;
			}
		} else {
			isUnlockMode = true;
			informationString = String.format(Locale.getDefault(),
					getString(R.string.activity_pattern_lock_screen_enter_pattern),
					lockedAppLabel);
		}
		infoTextView = findViewById(R.id.activity_pattern_lock_screen_information);

		if (infoTextView != null) {
			infoTextView.setText(informationString);
		}
		// The reset view is made visible only in unlock mode; in other modes it keeps its layout
		// visibility, though its click listener is always attached.
		View resetPassword = findViewById(R.id.activity_pattern_lock_screen_reset_password);
		if (isUnlockMode) {
			resetPassword.setVisibility(View.VISIBLE);
		}
		resetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPasswordReset();
			}
		});
		findViewById(R.id.activity_pattern_lock_screen_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHome();
			}
		});
		patternView = findViewById(R.id.activity_pattern_lock_screen_pattern_view);
		// Drawn lines stay visible, and haptic feedback follows the vibration setting.
		patternView.setInStealthMode(false);
		patternView.setTactileFeedbackEnabled(AppSettings.getInstance().isVibration());
		patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
			@Override
			public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
				if (SimplePattern.length() < 4) {
					infoTextView.setText(getString(R.string.activity_pattern_lock_screen_min_length_error));
					patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
					return;
				}
				// The confirming step fills secondPattern, the new-pattern step in change mode
				// fills thirdPattern, and any other step fills firstPattern.
				if (isSetPasswordMode || isChangePasswordMode) {
					if (isConfirmingNewPattern) {
						secondPattern = SimplePattern;
					} else {
						if (isEnteringNewPattern) {
							thirdPattern = SimplePattern;
						} else {
							firstPattern = SimplePattern;
						}
					}
				} else {
					if (isUnlockMode) {
						firstPattern = SimplePattern;
					}
				}
				// If the previous attempt left the retry prompt, it is swapped back to the normal
				// prompt for the current step before this attempt is evaluated.
				if (FileNames.equalsNullSafe(infoTextView.getText().toString(), getString(R.string.activity_pattern_lock_screen_enter_confirm_pattern_retry))) {
					if (isConfirmingNewPattern) {
						infoTextView.setText(R.string.activity_pattern_lock_screen_enter_confirm_pattern);
					} else {
						infoTextView.setText(String.format(Locale.getDefault(), getString(R.string.activity_pattern_lock_screen_enter_pattern), lockedAppLabel));
					}
				}
				AppSettings appSettings = AppSettings.getInstance();
				// Set mode. The first draw goes to firstPattern and asks for confirmation. Drawing
				// P then P saves P and finishes; drawing P then Q clears both drafts and starts
				// again from the first prompt.
				if (isSetPasswordMode) {
					if (isConfirmingNewPattern) {
						if (FileNames.equalsNullSafe(firstPattern, secondPattern)) {
							appSettings.setPattern(secondPattern);
							appSettings.save();
							finish();
							return;
						} else {
							patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
							scheduleClearPattern();
							infoTextView.setText(getString(R.string.activity_pattern_lock_screen_enter_new_pattern));
							isConfirmingNewPattern = false;
							firstPattern = "";
							secondPattern = "";
						}
					} else {
						isConfirmingNewPattern = true;
						infoTextView.setText(getString(R.string.activity_pattern_lock_screen_enter_confirm_pattern));
					}
					// Runs after both the confirmation prompt and a mismatch; on a mismatch it
					// replaces the timer just set, so only one clear fires.
					scheduleClearPattern();
				} else if (isChangePasswordMode) {
					if (isConfirmingNewPattern) {
						if (FileNames.equalsNullSafe(thirdPattern, secondPattern)) {
							appSettings.setPattern(secondPattern);
							appSettings.save();
							finish();
							return;
						} else {
							secondPattern = "";
							infoTextView.setText(getString(R.string.activity_pattern_lock_screen_enter_confirm_pattern_retry));
							patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
							scheduleClearPattern();
							return;
						}
					} else {
						if (isEnteringNewPattern) {
							isConfirmingNewPattern = true;
							infoTextView.setText(getString(R.string.activity_pattern_lock_screen_enter_confirm_pattern));
							isEnteringNewPattern = false;
							scheduleClearPattern();
							return;
						} else {
							// A wrong old pattern wipes all drafts. After 500 ms it restores the
							// old-pattern prompt and clears the view, using a separate Handler so
							// scheduleClearPattern's task is left alone.
							if (AppSettings.getInstance().checkPattern(firstPattern)) {
								isEnteringNewPattern = true;
								infoTextView.setText(getString(R.string.activity_pattern_lock_screen_enter_new_pattern));
								scheduleClearPattern();
							} else {
								infoTextView.setText(getString(R.string.activity_pattern_lock_screen_enter_confirm_pattern_retry));
								patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
								thirdPattern = "";
								secondPattern = "";
								firstPattern = "";
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										PatternLockScreen.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												infoTextView.setText(getString(R.string.activity_pattern_lock_screen_change_pattern_old));
												patternView.clearPattern();
											}
										});
									}
								}, 500L);

							}
						}
					}
				} else if (isUnlockMode) {
					// Unlock mode checks the drawn pattern directly; on success the pending clear
					// is cancelled so the Correct display is not reset before finish.
					if (appSettings.checkPattern(SimplePattern)) {
						handler.removeCallbacks(clearPatternTask);
						patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
						if (!FileNames.isNullOrEmpty(lockedPackage)) {
							appSettings.addUnlockedApp(lockedPackage);
							appSettings.setLastLockedApp(lockedPackage);
							appSettings.save();
						}
						if (isFromMainActivity) {
							appSettings.setAppActive(true);
							appSettings.save();
						}
						finish();
						return;
					} else {
						patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
						handler.removeCallbacks(clearPatternTask);
						// A wrong pattern stays shown in Wrong mode for 2 s, longer than the 500
						// ms used elsewhere, unless a new draw starts first.
						handler.postDelayed(clearPatternTask, 2000L);
					}
				}
				// Reached only when no branch above has finished or returned.
				super.onPatternDetected(pattern, SimplePattern);
			}

			@Override
			public void onPatternStart() {
				// Starting a new draw cancels any pending clear, so the timer cannot wipe the
				// pattern being drawn.
				handler.removeCallbacks(clearPatternTask);
				super.onPatternStart();
			}

		});
	}


}
