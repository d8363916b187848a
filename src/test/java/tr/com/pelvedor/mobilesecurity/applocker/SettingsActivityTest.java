/*
 * Drives the SettingsActivity rows through clicks and list dialogs, and checks what each row saves
 * in AppSettings or which screen it starts. The helpers run the main looper after every click so
 * dialogs and posted work complete. assertStarted consumes started intents oldest first, so the
 * checks must follow the order of the clicks. The second test checks that leaving settings by the
 * toolbar arrow returns to a stopped, unlocked MainActivity without a new PIN prompt.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tr.com.pelvedor.mobilesecurity.applocker.services.AppLockerServiceTest;
import tr.com.pelvedor.mobilesecurity.applocker.services.DeviceAdmin;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class SettingsActivityTest extends AppTest {
    private SettingsActivity settings;

    private void click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the row, then picks the given position in the list dialog it opened, passing the same
     * number as both position and id.
     */
    private void choose(int id, int item) {
        click(id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the oldest start not yet read and checks its target and action; a null action means
     * the screen was started by class alone.
     */
    private void assertStarted(Class<?> screen, String action) {
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsStoreSettingsAndOpenScreens() {
        AppSettings.getInstance().setPattern("01258");
        AppSettings.getInstance().setLockType(2);
        AppSettings.getInstance().save();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lock type 2 is labelled Pattern, matching the pattern saved above.
        assertEquals("Pattern", text(R.id.activity_settings_lock_type_description));
        // no fingerprint hardware here
        assertEquals(View.GONE, settings.findViewById(R.id.activity_settings_fingerprint_layout).getVisibility());

        click(R.id.activity_settings_change_pattern_layout);
        assertStarted(PatternLockScreen.class, PatternLockScreen.CHANGE_PASSWORD_ACTION);
        // Picking the first entry stores lock type 1, relabels the row PIN and at once opens
        // LockScreen to set a PIN.
        choose(R.id.activity_settings_select_lock_type_layout, 0);
        assertEquals(1, AppSettings.getInstance().getLockType());
        assertEquals("PIN", text(R.id.activity_settings_lock_type_description));
        assertStarted(LockScreen.class, LockScreen.ACTION_SET_PASSWORD);
        click(R.id.activity_settings_set_pin_layout);
        assertStarted(LockScreen.class, LockScreen.ACTION_SET_PASSWORD);

        // The first lock mode entry is stored as mode 1 and shown with the lock_mode_immediately
        // text.
        choose(R.id.activity_settings_lock_mode_layout, 0);
        assertEquals(1, AppSettings.getInstance().getLockMode());
        assertEquals(settings.getString(R.string.lock_mode_immediately), text(R.id.activity_setting_lock_mode_description));

        click(R.id.activity_settings_vibration_layout);
        assertFalse(AppSettings.getInstance().isVibration());

        // With the admin inactive, a click asks the system to add DeviceAdmin, and the intent
        // names that receiver.
        click(R.id.activity_settings_device_admin);
        Intent admin = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName receiver = new ComponentName(settings, DeviceAdmin.class);
        assertEquals(receiver, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = settings.getSystemService(DevicePolicyManager.class);
        // Marking the receiver active through the shadow plays the user's consent; the next click
        // then removes it and unchecks the box.
        shadowOf(dpm).setActiveAdmin(receiver);
        click(R.id.activity_settings_device_admin);
        assertFalse(dpm.isAdminActive(receiver));
        assertFalse(((CheckBox) settings.findViewById(R.id.activity_settings_device_admin_checkbox)).isChecked());

        click(R.id.activity_settings_license_key_layout);
        assertStarted(BillingActivity.class, null);
    }

    @Test
    public void toolbarArrowGoesBackToTheMainScreenWithoutAnotherPrompt() {
        AppSettings.getInstance().setPassword("1234");
        AppSettings.getInstance().setLockType(1);
        AppSettings.getInstance().save();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppLockerServiceTest.unlock(shadowOf(main.get()).getNextStartedActivity());
        // MainActivity is only stopped, as when another screen covers it, after its PIN prompt has
        // been answered.
        main.pause().stop();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The navigation arrow is the toolbar's ImageButton child, and clicking it finishes
        // SettingsActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(settings.isFinishing());
        controller.pause().stop().destroy();
        main.restart().resume();
        // Coming back through restart and resume starts nothing, unlike the rebuilt activity in
        // MainLockTest, which prompts again.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
