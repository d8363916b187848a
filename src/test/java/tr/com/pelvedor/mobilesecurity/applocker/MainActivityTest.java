/*
 * Launches MainActivity on a fresh install and checks its first screen: the application object is
 * BaseApplication, the tab strip holds exactly Apps and Vault in that order, and both setup
 * prompts are visible.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void mainScreenOpensWithTabsAndPrompts() {
        // setup runs create, start and resume, so the views checked below are already laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof BaseApplication);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Apps", tabs.getTabAt(0).getText().toString());
        assertEquals("Vault", tabs.getTabAt(1).getText().toString());
        // no PIN yet and the accessibility service is off: both prompts show
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_create_pin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_accessibility_permission_layout).getVisibility());
    }
}
