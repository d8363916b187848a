/*
 * Robolectric test of the main screen's slide-out drawer. texts reads the labels of the rows that
 * are laid out, and click finds a row by its label and reports the activity it started. The test
 * walks every item, then stores a password reset account to check that the last item turns into a
 * logout and back.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class DrawerMenuTest extends AppTest {
    private static List<String> texts(ListView menu) {
        // The looper is drained so the adapter's rows exist before they are counted; getChildAt
        // only sees rows that have views.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++)
            texts.add(((TextView) menu.getChildAt(i).findViewById(R.id.drawer_item_text)).getText().toString());
        return texts;
    }

    /** Clicks the drawer row showing the text and returns the activity it started, if any. */
    private static Intent click(MainActivity activity, String text) {
        ListView menu = activity.findViewById(R.id.slide_menu);
        // The row is located by its label, so the clicks do not depend on item positions.
        int position = texts(menu).indexOf(text);
        View row = menu.getChildAt(position);
        // performItemClick runs the list's item-click listener with the row's view, position and
        // id, as a tap would.
        menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing, as the logout click does.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsDoWhatTheyName() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView menu = activity.findViewById(R.id.slide_menu);
        assertEquals(Arrays.asList("Settings", "Rate the app", "Share the app", "Contact us", "Log in"), texts(menu));

        assertEquals(SettingsActivity.class.getName(), click(activity, "Settings").getComponent().getClassName());
        assertEquals("market://details?id=tr.com.pelvedor.mobilesecurity.applocker",
                click(activity, "Rate the app").getDataString());
        // The share item starts a chooser, so the shared intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent share = click(activity, "Share the app").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=tr.com.pelvedor.mobilesecurity.applocker"));
        Intent mail = click(activity, "Contact us");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the assertion message, so a failure shows the whole text.
        assertTrue(body, body.contains("Build number: 3032") && body.contains("Model: " + Build.MODEL)
                && body.contains("Android version: " + Build.VERSION.SDK_INT));
        Intent login = click(activity, "Log in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogin", false));

        // with an account the last item logs out, and the drawer then offers login again
        AppSettings.getInstance().setPasswordResetAccount("user@example.com");
        AppSettings.getInstance().save();
        // The test relies on pausing and resuming the same activity to refresh the drawer from the
        // saved account.
        controller.pause().resume();
        assertEquals("Log out", texts(menu).get(4));
        // The label flips back without another resume, so the logout click itself must refresh the
        // list.
        click(activity, "Log out");
        assertFalse(AppSettings.getInstance().hasPasswordResetAccount());
        assertEquals("Log in", texts(menu).get(4));
    }
}
