/*
 * Exercises the app lock switch and the PIN prompt on MainActivity, with a PIN saved as lock type
 * 1 before each test. The switch becomes clickable only once AccessService is listed among the
 * enabled accessibility services, and each click flips the stored lock flag. The second test
 * checks three moments: a prompt when the activity is first built, none after a plain pause and
 * resume once unlocked, and a prompt again when the activity is destroyed and rebuilt.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tr.com.pelvedor.mobilesecurity.applocker.services.AccessService;
import tr.com.pelvedor.mobilesecurity.applocker.services.AppLockerServiceTest;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class MainLockTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setPin() {
        AppSettings.getInstance().setPassword("1234");
        AppSettings.getInstance().setLockType(1);
        AppSettings.getInstance().save();
    }

    /**
     * Builds a new MainActivity on every call, so the switch reflects the accessibility setting as
     * it stands at that moment; a switch taken earlier goes stale once the setting changes.
     */
    private Switch lockSwitch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.activity_main_check_app_lock_activation);
    }

    @Test
    public void switchTurnsTheLockOnAndOffOnceTheServiceIsEnabled() {
        assertFalse(lockSwitch().isClickable());
        // The secure setting holds AccessService's flattened component name, which is what the
        // next MainActivity checks before it lets the switch be used.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccessService.class).flattenToString());
        Switch lockSwitch = lockSwitch();
        assertTrue(lockSwitch.isClickable());
        lockSwitch.performClick();
        assertTrue(AppSettings.getInstance().isAppLockActivated());
        lockSwitch.performClick();
        assertFalse(AppSettings.getInstance().isAppLockActivated());
    }

    @Test
    public void reopeningTheAppAsksForThePinFirst() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
        // Types the saved PIN on that lock screen so the activity counts as unlocked.
        AppLockerServiceTest.unlock(lock);
        main.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
