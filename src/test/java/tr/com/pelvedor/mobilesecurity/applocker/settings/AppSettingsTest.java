/*
 * Checks that AppSettings keeps what it is given. Each test changes the shared instance from
 * getInstance and calls save. It then builds a fresh AppSettings to read the stored state back, so
 * a value counts as kept only if it survives that round trip. The tests cover the locked and
 * unlocked app lists, the password and pattern checks, and how the lock type follows the
 * credentials that were saved.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;

public class AppSettingsTest extends AppTest {
    @Test
    public void appListsSurviveSaveAndReload() {
        AppSettings settings = AppSettings.getInstance();
        settings.setAppLocked("com.a", true);
        settings.setAppLocked("com.b", true);
        settings.setAppLocked("com.c", true);
        settings.save();
        // com.b leaves the locked list and is never added to the unlocked set, so the reload
        // expects [com.a, com.c] in the order they were locked, and no unlock entry for com.b.
        settings.setAppLocked("com.b", false);
        settings.addUnlockedApp("com.a");
        settings.addUnlockedApp("com.c");
        settings.save();

        AppSettings reloaded = new AppSettings();
        assertEquals(Arrays.asList("com.a", "com.c"), reloaded.getLockedApps());
        assertTrue(reloaded.isUnlockedApp("com.a") && reloaded.isUnlockedApp("com.c"));
        assertFalse(reloaded.isUnlockedApp("com.b"));
        reloaded.setAppLocked("com.a", false);
        reloaded.setAppLocked("com.c", false);
        reloaded.clearUnlockedApps();
        reloaded.save();
        // Each new AppSettings reads only what save wrote, so these checks do not see the
        // in-memory instance.
        assertTrue(new AppSettings().getLockedApps().isEmpty());
        assertFalse(new AppSettings().isUnlockedApp("com.a"));

        // a whole new list replaces the stored one
        reloaded.setLockedApps(new ArrayList<>(Arrays.asList("com.d", "com.e")));
        reloaded.save();
        assertEquals(Arrays.asList("com.d", "com.e"), new AppSettings().getLockedApps());
    }

    @Test
    public void passwordAndPatternAreCheckedAfterReload() {
        AppSettings settings = AppSettings.getInstance();
        // With nothing stored, an empty input matches neither check.
        assertFalse(settings.checkPassword(""));
        assertFalse(settings.checkPattern(""));
        settings.setPassword("0426");
        settings.setPattern("03678");
        settings.save();

        AppSettings reloaded = new AppSettings();
        assertTrue(reloaded.checkPassword("0426"));
        assertFalse(reloaded.checkPassword("0427"));
        // The stored pattern is rejected as a password, so each credential is checked against its
        // own value.
        assertFalse(reloaded.checkPassword("03678"));
        assertTrue(reloaded.checkPattern("03678"));
        // A prefix of the stored pattern fails, so a match needs the whole string.
        assertFalse(reloaded.checkPattern("0367"));
    }

    @Test
    public void lockTypeFollowsStoredCredentialsUnlessChosen() {
        // With nothing stored the lock type is 0. A saved pattern alone gives 2, and adding a
        // password gives PASSWORD_LOCK_TYPE. An explicit setLockType(2) then wins even though a
        // password is stored.
        assertEquals(0, new AppSettings().getLockType());
        AppSettings settings = AppSettings.getInstance();
        settings.setPattern("03678");
        settings.save();
        assertEquals(2, new AppSettings().getLockType());
        settings.setPassword("0426");
        settings.save();
        assertEquals(AppSettings.PASSWORD_LOCK_TYPE, new AppSettings().getLockType());
        settings.setLockType(2);
        settings.save();
        assertEquals(2, new AppSettings().getLockType());
    }
}
