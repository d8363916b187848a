/*
 * Drives the apps tab of MainActivity under Robolectric. Launcher apps are registered with the
 * shadow package manager, and the activity is built. The main looper is then pumped until the
 * loader thread fills the expandable list, and each app's switch is found by the label on its row.
 * The tests check which apps are locked on first use and that toggling a switch updates
 * AppSettings. They also check that the loader finishes first-time setup with no activity, and
 * that a lock past the free count shows a dialog until a license is activated.
 */
package tr.com.pelvedor.mobilesecurity.applocker.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;
import tr.com.pelvedor.mobilesecurity.applocker.MainActivity;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;

public class AppListFragmentTest extends AppTest {
    /**
     * Registers a launcher activity so package queries for ACTION_MAIN with CATEGORY_LAUNCHER
     * return it. The label is set as nonLocalizedLabel, so no resources are needed to display it.
     */
    private static void installLauncherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** Opens the main screen and waits for the Apps tab's loader thread to fill the list. */
    private static ExpandableListView openAppsTab() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.activity_main_apps_list);
        // Polls up to 500 rounds: each sleeps 10 ms to let the loader thread work, then runs 20 ms
        // of main-looper tasks so results posted back get applied. The loop stops once the list
        // has children and returns the list even if it stayed empty.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list;
    }

    /** The switch on the row showing the given app name. */
    private static CompoundButton lockSwitch(ExpandableListView list, String name) {
        // Only rows currently attached as children are searched. The header row is a plain
        // TextView, so findViewById for the name view returns null and it is skipped; with no
        // matching row the result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.app_list_item_name);
            if (text != null && name.contentEquals(text.getText()))
                return row.findViewById(R.id.app_list_item_lock);
        }
        return null;
    }

    @Test
    public void appsTabListsAppsAndLocksTheSwitchedOne() throws Exception {
        installLauncherApp("com.example.mail", "Mail");
        installLauncherApp("com.android.vending", "Play Store");
        installLauncherApp("com.android.settings", "Settings");
        ExpandableListView list = openAppsTab();

        // first use: store and settings are locked, the mail app is not
        assertTrue(lockSwitch(list, "Play Store").isChecked());
        assertTrue(lockSwitch(list, "Settings").isChecked());
        CompoundButton mail = lockSwitch(list, "Mail");
        assertFalse(mail.isChecked());
        // The first child is the group header, so the locked group is shown at the top of the
        // list.
        assertEquals("Locked apps", ((TextView) list.getChildAt(0)).getText().toString());

        // Each click flips the switch and the package's entry in AppSettings' locked list
        // together, so the second click removes it again.
        mail.performClick();
        assertTrue(mail.isChecked());
        assertTrue(AppSettings.getInstance().getLockedApps().contains("com.example.mail"));
        mail.performClick();
        assertFalse(AppSettings.getInstance().getLockedApps().contains("com.example.mail"));
    }

    @Test
    public void loadingFinishesForAFragmentNoLongerInItsActivity() throws Exception {
        installLauncherApp("com.android.vending", "Play Store");
        // the view was made, then the user left: the loader runs with no activity to ask
        new AppListFragment().onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
        AppSettings settings = AppSettings.getInstance();
        for (int i = 0; i < 250 && settings.isFirstTimeUse(); i++) Thread.sleep(20);
        assertFalse(settings.isFirstTimeUse());
        assertTrue(settings.getLockedApps().contains("com.android.vending"));
    }

    @Test
    public void lockingPastTheFreeCountShowsDialogUntilLicensed() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        // getPasswordMaxLength() apps are locked and saved before the list loads, so locking the
        // mail app goes past the free count.
        for (int i = 0; i < settings.getPasswordMaxLength(); i++)
            settings.setAppLocked("com.example.app" + i, true);
        settings.save();
        installLauncherApp("com.example.mail", "Mail");
        CompoundButton mail = lockSwitch(openAppsTab(), "Mail");

        mail.performClick();
        // The dialog appears through the main looper, which is idled before the latest dialog's
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reached_max_free_count_info), message.getText().toString());
        // The refused lock leaves the switch unchecked and the package out of the locked list.
        assertFalse(mail.isChecked());
        assertFalse(settings.getLockedApps().contains("com.example.mail"));

        // After setLicenseKeyActivated(true), the same click is accepted and the package joins the
        // locked list.
        settings.setLicenseKeyActivated(true);
        mail.performClick();
        assertTrue(settings.getLockedApps().contains("com.example.mail"));
    }
}
