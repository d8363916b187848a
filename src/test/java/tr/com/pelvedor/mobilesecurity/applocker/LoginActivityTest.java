/*
 * Robolectric tests of the account login that guards PIN creation, the image vault and PIN reset.
 * Each flow starts on another screen; login and choose build LoginActivity from the intent that
 * screen started and answer its platform account chooser with an account name or a cancel. open
 * checks that a started intent targets the expected class before building it, and type presses
 * keypad keys by position.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class LoginActivityTest extends AppTest {
    private static final String ACCOUNT = "user@example.com";

    /** Opens LoginActivity as the app started it and hands back the chooser's answer. */
    private static LoginActivity login(Intent started, String account) {
        // setup brings the activity to resumed, by which point it must have started the account
        // chooser that choose reads.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        return choose(login, account);
    }

    private static LoginActivity choose(LoginActivity login, String account) {
        // getNextStartedActivity consumes the chooser intent, so a later call sees only what the
        // answer started.
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
        Intent data = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        // A cancel carries no data; an OK carries the account name under KEY_ACCOUNT_NAME, the
        // extra the platform chooser returns.
        shadowOf(login).receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return login;
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void type(Activity lockScreen, String digits) {
        ViewGroup keypad = lockScreen.findViewById(R.id.activity_lock_screen_keypad);
        for (char c : digits.toCharArray())
            keypad.getChildAt(c - '0').dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void storeAccountAndPin() {
        AppSettings settings = AppSettings.getInstance();
        settings.setPasswordResetAccount(ACCOUNT);
        settings.setPassword("1234");
        settings.setLockType(1);
        // Saved so that screens opened later read the same values.
        settings.save();
    }

    @Test
    public void newUserCreatesPinAfterLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_create_pin_button).performClick();
        ListView lockTypes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first lock type in the dialog's list; the view argument is null and only the
        // position is given.
        lockTypes.performItemClick(null, 0, 0);

        // The create button's intent leads to the login screen; answering with an account must
        // store it and hand on to the PIN screen.
        LoginActivity login = login(shadowOf(main).getNextStartedActivity(), ACCOUNT);
        assertTrue(login.isFinishing());
        assertEquals(ACCOUNT, AppSettings.getInstance().getPasswordResetAccount());
        LockScreen setPin = open(LockScreen.class, shadowOf(login).getNextStartedActivity());
        // One string gives both the new PIN and its confirmation.
        type(setPin, "25802580");
        assertTrue(setPin.isFinishing());
        assertTrue(AppSettings.getInstance().checkPassword("2580"));
    }

    @Test
    public void logoutClosesVaultAndLoginOpensIt() {
        AppSettings.getInstance().setPasswordResetAccount(ACCOUNT);
        AppSettings.getInstance().save();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The vault's login-needed layout is looked up after moving the pager to page 1, and must
        // stay hidden while an account is stored.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View loginNeeded = main.findViewById(R.id.fragment_image_vault_login_needed_layout);
        assertEquals(View.GONE, loginNeeded.getVisibility());

        // drawer items: settings, rate, share, contact us, logout
        ((ListView) main.findViewById(R.id.slide_menu)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance().hasPasswordResetAccount());
        loginNeeded = main.findViewById(R.id.fragment_image_vault_login_needed_layout);
        assertEquals(View.VISIBLE, loginNeeded.getVisibility());

        shadowOf(main).clearNextStartedActivities(); // the vault's permission request
        main.findViewById(R.id.fragment_image_vault_login_needed_button).performClick();
        // The main screen is paused and stopped as it would be behind the login screen, so the
        // restart below runs its return path.
        controller.pause().stop();
        LoginActivity login = login(shadowOf(main).getNextStartedActivity(), ACCOUNT);
        assertTrue(login.isFinishing());
        // Logging in for the vault starts nothing after the login screen; the test expects it only
        // to finish.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(ACCOUNT, AppSettings.getInstance().getPasswordResetAccount());
        // Once the activity returns to the front, the vault is expected to hide the login prompt
        // again.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        loginNeeded = main.findViewById(R.id.fragment_image_vault_login_needed_layout);
        assertEquals(View.GONE, loginNeeded.getVisibility());
    }

    @Test
    public void forgottenPinIsResetWithTheSameAccount() {
        storeAccountAndPin();
        // isCameFromMainActivity is set on this lock screen; the test later expects unlocking it
        // to mark the app active.
        LockScreen unlock = open(LockScreen.class, new Intent(RuntimeEnvironment.getApplication(), LockScreen.class)
                .putExtra("isCameFromMainActivity", true));
        unlock.findViewById(R.id.activity_lock_screen_reset_password).performClick();

        LoginActivity login = login(shadowOf(unlock).getNextStartedActivity(), ACCOUNT);
        assertTrue(login.isFinishing());
        LockScreen setPin = open(LockScreen.class, shadowOf(login).getNextStartedActivity());
        // Both entries go to the new set-PIN screen; the first lock screen stays open behind it
        // and must accept the new PIN next.
        type(setPin, "97319731");
        type(unlock, "9731");
        assertTrue(unlock.isFinishing());
        assertTrue(AppSettings.getInstance().isAppActive());
    }

    @Test
    public void otherAccountOrCancelChangesNothing() {
        storeAccountAndPin();
        Intent reset = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("isPasswordReset", true);
        LoginActivity login = login(reset, "other@example.com");
        // A different account must be rejected with a toast, while the screen stays open and
        // starts nothing.
        assertEquals(login.getString(R.string.login_wrong_account), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // the button offers the chooser again; cancelling it closes the screen
        login.findViewById(R.id.activity_login_choose_account).performClick();
        // choose reads the chooser intent the button started and cancels it.
        choose(login, null);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The account and PIN 1234 stored by storeAccountAndPin must be unchanged.
        assertEquals(ACCOUNT, AppSettings.getInstance().getPasswordResetAccount());
        assertTrue(AppSettings.getInstance().checkPassword("1234"));
    }
}
