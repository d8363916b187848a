/*
 * Robolectric tests of the PIN and pattern lock screens when fingerprint unlock is switched on but
 * cannot be used. unlock turns the setting on, saves it and opens a screen for a locked package.
 * Each test then checks that the screen stays open and shows its own input.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class FingerprintUnlockTest extends AppTest {
    /** Opens a lock screen for an app with fingerprint unlock switched on. */
    private Activity unlock(Class<? extends Activity> screen) {
        AppSettings.getInstance().setFingerprintActivated(true);
        AppSettings.getInstance().save();
        Intent intent = new Intent().putExtra("lastActivity", "com.example.locked");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void withoutAReaderTheLockScreensFallBackAndSwitchFingerprintOff() {
        // this host has no fingerprint hardware and is no Samsung device
        Activity pin = unlock(LockScreen.class);
        // On a host without a reader, the screen is expected to turn the saved fingerprint setting
        // off.
        assertFalse(AppSettings.getInstance().isFingerprintActivated());
        assertFalse(pin.isFinishing());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.activity_lock_screen_keypad).getVisibility());

        // unlock switches the setting back on, so the pattern screen starts from the same state as
        // the PIN screen.
        Activity pattern = unlock(PatternLockScreen.class);
        assertFalse(AppSettings.getInstance().isFingerprintActivated());
        assertFalse(pattern.isFinishing());
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.activity_pattern_lock_screen_pattern_view).getVisibility());
    }

    @Test
    public void whenTheReadersKeyCannotBeMadeTheLockScreensStillOpen() {
        // a reader with an enrolled finger and a secure lock screen, but no key store on this host
        Application app = RuntimeEnvironment.getApplication();
        // Each shadow call removes one reason to skip fingerprint: the permission, detected
        // hardware, an enrolled finger and a secure keyguard; only creating the key is left to
        // fail.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        // The setting is not asserted here, only that the fallback input shows and the screen does
        // not finish.
        Activity pin = unlock(LockScreen.class);
        assertFalse(pin.isFinishing());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.activity_lock_screen_keypad).getVisibility());
        Activity pattern = unlock(PatternLockScreen.class);
        assertFalse(pattern.isFinishing());
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.activity_pattern_lock_screen_pattern_view).getVisibility());
    }
}
