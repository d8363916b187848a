package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        assertFalse(AppSettings.getInstance().isFingerprintActivated());
        assertFalse(pin.isFinishing());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.activity_lock_screen_keypad).getVisibility());

        Activity pattern = unlock(PatternLockScreen.class);
        assertFalse(AppSettings.getInstance().isFingerprintActivated());
        assertFalse(pattern.isFinishing());
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.activity_pattern_lock_screen_pattern_view).getVisibility());
    }
}
