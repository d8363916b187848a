/*
 * Drives PatternLockScreen with synthetic touch drags over its 3 by 3 dot grid. The first test
 * sets a pattern from SettingsActivity, which needs the same drawing twice, then unlocks with it
 * after rejecting a too-short and a wrong pattern. The second runs the change flow, where a wrong
 * current pattern shows an error that turns back into the prompt after a delay. Patterns are
 * stored as the dot numbers in drawing order, so dots 1, 2, 3, 5 become "1235".
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class PatternLockScreenTest extends AppTest {
    /** Drags across the dots given by their 1-based index, then lifts the finger. */
    private static void draw(Activity screen, int... dots) {
        View view = screen.findViewById(R.id.activity_pattern_lock_screen_pattern_view);
        // Each cell is a third of the shorter side, so the grid is square and centred; for a 300
        // by 450 view, size is 100 and the grid starts 75 pixels down.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            // Dots run row by row: dot 5 gives column (4 % 3) = 1 and row 4 / 3 = 1, so in a 300
            // by 300 view it lands at (150, 150), the middle cell's centre.
            float x = (view.getWidth() - 3 * size) / 2 + ((dot - 1) % 3 + 0.5f) * size;
            float y = (view.getHeight() - 3 * size) / 2 + ((dot - 1) / 3 + 0.5f) * size;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Only the first point is a DOWN; the remaining dots continue the same gesture as MOVE
            // events.
            action = MotionEvent.ACTION_MOVE;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs whatever the lift posted to the main looper before the caller reads the text or the
        // finishing state.
        shadowOf(getMainLooper()).idle();
    }

    private static String info(Activity screen) {
        return ((TextView) screen.findViewById(R.id.activity_pattern_lock_screen_information)).getText().toString();
    }

    @Test
    public void patternIsSetTwiceThenUnlocksApp() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.activity_settings_set_pattern_layout).performClick();
        Intent set = shadowOf(settings).getNextStartedActivity();
        PatternLockScreen setScreen = Robolectric.buildActivity(PatternLockScreen.class, set).setup().get();
        draw(setScreen, 1, 2, 3, 5);
        assertEquals("Draw the pattern again to confirm", info(setScreen));
        draw(setScreen, 1, 2, 3, 5);
        assertTrue(setScreen.isFinishing());
        assertTrue(AppSettings.getInstance().checkPattern("1235"));

        Intent lock = new Intent().putExtra("lastActivity", "com.example.locked");
        PatternLockScreen screen = Robolectric.buildActivity(PatternLockScreen.class, lock).setup().get();
        draw(screen, 1, 2);
        assertEquals("Connect at least 4 dots", info(screen));
        draw(screen, 1, 2, 3, 6);
        assertFalse(screen.isFinishing());
        draw(screen, 1, 2, 3, 5);
        assertTrue(screen.isFinishing());
        assertTrue(AppSettings.getInstance().isUnlockedApp("com.example.locked"));
    }

    @Test
    public void wrongOldPatternRestartsChange() {
        AppSettings.getInstance().setPattern("1235");
        AppSettings.getInstance().save();
        Intent change = new Intent(PatternLockScreen.CHANGE_PASSWORD_ACTION);
        PatternLockScreen screen = Robolectric.buildActivity(PatternLockScreen.class, change).setup().get();
        draw(screen, 1, 4, 7, 8);
        assertEquals("Wrong pattern, try again", info(screen));
        // The error text is reset by a delayed post, and advancing the looper half a second brings
        // the prompt back.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Draw your current pattern", info(screen));
        draw(screen, 1, 2, 3, 5);
        assertEquals("Draw a new pattern", info(screen));
        draw(screen, 7, 8, 9, 5);
        draw(screen, 7, 8, 9, 5);
        assertTrue(screen.isFinishing());
        assertTrue(AppSettings.getInstance().checkPattern("7895"));
    }
}
