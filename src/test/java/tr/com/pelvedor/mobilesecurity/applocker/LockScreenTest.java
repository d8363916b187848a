/*
 * Robolectric test of the PIN lock screen in three uses: setting a PIN, changing it and unlocking
 * an app. open builds the screen for an action and an optional locked package, type presses keypad
 * keys by their letters, and info reads the prompt. The single test chains the three uses, so each
 * starts from the PIN the one before stored.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.ui.Keypad;
import tr.com.pelvedor.mobilesecurity.applocker.ui.KeypadKey;

public class LockScreenTest extends AppTest {
    private static LockScreen open(String action, String lastActivity) {
        Intent intent = new Intent(action);
        if (lastActivity != null) intent.putExtra("lastActivity", lastActivity);
        return Robolectric.buildActivity(LockScreen.class, intent).setup().get();
    }

    /** Types the digits on the keypad's keys (or the delete button for '<'). */
    private static void type(LockScreen screen, String keys) {
        Keypad keypad = screen.findViewById(R.id.activity_lock_screen_keypad);
        for (char c : keys.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                View child = keypad.getChildAt(i);
                // A '<' clicks every image button in the keypad, which the helper takes to be the
                // delete button.
                if (c == '<' && child instanceof AppCompatImageButton) child.performClick();
                // Digit keys get only an ACTION_DOWN event, so the test relies on keys acting on
                // touch down rather than on a click.
                if (child instanceof KeypadKey && ((KeypadKey) child).getKeypadLetter().equals(String.valueOf(c)))
                    child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
        // Posted work runs once after the whole string, not after each key.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String info(LockScreen screen) {
        return ((TextView) screen.findViewById(R.id.activity_lock_screen_information)).getText().toString();
    }

    @Test
    public void setChangeAndUnlockWithPin() {
        LockScreen set = open(LockScreen.ACTION_SET_PASSWORD, null);
        // Two four-digit groups: 1234, then a confirmation of 1235 that does not match, so the
        // screen asks again and stores nothing.
        type(set, "12341235");
        assertEquals(set.getString(R.string.activity_lock_screen_enter_set_password), info(set));
        assertFalse(AppSettings.getInstance().hasPassword());
        // 4321, then 43 cut back with '<' to 4 and completed to 4321, so the confirmation matches.
        type(set, "432143<321");
        assertTrue(set.isFinishing());
        assertTrue(AppSettings.getInstance().checkPassword("4321"));

        LockScreen change = open(LockScreen.ACTION_CHANGE_PASSWORD, null);
        type(change, "1111");
        assertEquals(change.getString(R.string.activity_lock_screen_enter_confirm_password_retry), info(change));
        // The current PIN 4321, then 5566 entered and confirmed.
        type(change, "432155665566");
        assertTrue(change.isFinishing());
        assertTrue(AppSettings.getInstance().checkPassword("5566"));

        // With no action and a package in lastActivity, the screen works as the unlock screen for
        // that package.
        LockScreen unlock = open(null, "com.example.mail");
        type(unlock, "5567");
        assertEquals(unlock.getString(R.string.activity_lock_screen_enter_confirm_password_retry), info(unlock));
        assertFalse(unlock.isFinishing());
        type(unlock, "5566");
        assertTrue(unlock.isFinishing());
        assertTrue(AppSettings.getInstance().isUnlockedApp("com.example.mail"));
    }
}
