/*
 * Runs the lock service end to end, with MAIL locked behind PIN 1234 and CHAT left open. Once
 * connected, AccessService starts AppLockerService, whose Timer thread reads foreground events
 * from the usage stats and posts its check to the main looper. poll() waits for that post and
 * returns the lock screen it opened, if any. Events added through toFront decide which app is in
 * front, and unlock() types the PIN so that the app counts as unlocked.
 */
package tr.com.pelvedor.mobilesecurity.applocker.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import tr.com.pelvedor.mobilesecurity.applocker.AppTest;
import tr.com.pelvedor.mobilesecurity.applocker.AppUsagesOverlayActivity;
import tr.com.pelvedor.mobilesecurity.applocker.LockScreen;
import tr.com.pelvedor.mobilesecurity.applocker.PatternLockScreen;
import tr.com.pelvedor.mobilesecurity.applocker.R;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockModes;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockTypes;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.ui.KeypadKey;

public class AppLockerServiceTest extends AppTest {
    private static final String MAIL = "com.example.mail", CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps the handler present before the test; stopService puts it back because one test
     * replaces it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * One base time for all events: toFront places each at now minus ago, so a smaller ago means a
     * later event.
     */
    private final long now = System.currentTimeMillis();
    private ServiceController<AppLockerService> service;
    private AppSettings settings;

    @Before
    public void lockMail() {
        settings = AppSettings.getInstance();
        settings.setPassword("1234");
        settings.setLockType(1);
        settings.setAppLockActivated(true);
        settings.setAppLocked(MAIL, true);
        settings.save();
        shadowOf(app.getPackageManager()).addPackage(MAIL);
        shadowOf(app.getPackageManager()).addPackage(CHAT);
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** System.currentTimeMillis runs in real time here, so the usage stats never run out. */
    private void grantUsageAccess() {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(MAIL).setFirstTimeStamp(now).setLastTimeStamp(Long.MAX_VALUE).build());
    }

    /**
     * Events read as a sequence: MAIL at 3000 ms ago, CHAT at 2000 and MAIL at 1000 mean MAIL,
     * then CHAT, then MAIL again in front.
     */
    private void toFront(String pkg, long ago) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, now - ago, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Connects AccessService as the system does and creates the service it starts. */
    private void startService() {
        AccessService access = Robolectric.buildService(AccessService.class).create().get();
        // Calls by hand what the system calls after binding, and this must start AppLockerService.
        access.onServiceConnected();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockerService.class.getName(), started.getComponent().getClassName());
        // The service is created from the very intent AccessService sent, with start flags 0 and
        // start id 1.
        service = Robolectric.buildService(AppLockerService.class, started).create().startCommand(0, 1);
    }

    /** Waits for the service's Timer to post its next poll and runs it; returns what it opened. */
    private Intent poll() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs work already queued and forgets earlier starts, so the result belongs to this poll
        // only.
        looper.idle();
        shadowOf(app).clearNextStartedActivities();
        // An idle looper means the Timer has not posted yet. The loop waits up to 1000 rounds of 5
        // ms, about five seconds, then runs the post.
        for (int i = 0; i < 1000 && looper.isIdle(); i++) Thread.sleep(5);
        looper.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Types the PIN 1234 on the lock screen opened by lockIntent, key by key; it must close. */
    public static void unlock(Intent lockIntent) {
        ActivityController<LockScreen> controller = Robolectric.buildActivity(LockScreen.class, lockIntent).setup();
        LockScreen lock = controller.get();
        ViewGroup keypad = lock.findViewById(R.id.activity_lock_screen_keypad);
        // Each digit's KeypadKey gets a single ACTION_DOWN with no UP, so the keys act on the
        // press.
        for (char digit : "1234".toCharArray())
            for (int i = 0; i < keypad.getChildCount(); i++)
                if (keypad.getChildAt(i) instanceof KeypadKey
                        && ((KeypadKey) keypad.getChildAt(i)).getKeypadLetter().equals("" + digit))
                    keypad.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Four correct digits close the lock screen, and the controller then runs the activity
        // through to destroy.
        assertTrue(lock.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void lockedAppGetsPinScreenUntilScreenOff() throws Exception {
        grantUsageAccess();
        toFront(MAIL, 1000);
        startService();
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        Intent lock = poll();
        assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
        assertEquals(MAIL, lock.getStringExtra("lastActivity"));
        unlock(lock);
        assertTrue(settings.isUnlockedApp(MAIL));
        // Once unlocked, MAIL is left alone on the next poll.
        assertNull(poll());

        // Screen off clears the unlocks, so the next poll locks MAIL again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNotNull(poll());
    }

    @Test
    public void swipedOutOfRecentsTheServiceStartsAgainAndKeepsLocking() throws Exception {
        grantUsageAccess();
        startService();
        // Removing the task makes the service stop itself; after destroy and a looper run, a new
        // start of AppLockerService has been requested.
        service.get().onTaskRemoved(null);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(AppLockerService.class.getName(), restart.getComponent().getClassName());
        service = Robolectric.buildService(AppLockerService.class, restart).create().startCommand(0, 1);
        toFront(MAIL, 1000);
        assertEquals(LockScreen.class.getName(), poll().getComponent().getClassName());
    }

    @Test
    public void firstModeRelocksAnAppLeftAndReentered() throws Exception {
        settings.setLockMode(LockModes.FIRST);
        grantUsageAccess();
        toFront(MAIL, 3000);
        startService();
        unlock(poll());
        // In FIRST mode an unlocked MAIL stays open while in front. CHAT is not locked at all, and
        // coming back to MAIL after CHAT prompts again.
        assertNull(poll());
        toFront(CHAT, 2000);
        assertNull(poll());
        toFront(MAIL, 1000);
        assertEquals(MAIL, poll().getStringExtra("lastActivity"));
    }

    @Test
    public void appsNotLockedOpenNothingAndLockTypeTwoOpensThePattern() throws Exception {
        grantUsageAccess();
        toFront(CHAT, 2000);
        startService();
        assertNull(poll());
        // These settings are not saved, yet the service's next check already uses them, and lock
        // type SECOND opens PatternLockScreen.
        settings.setPattern("01234");
        settings.setLockType(LockTypes.SECOND);
        toFront(MAIL, 1000);
        Intent lock = poll();
        assertEquals(PatternLockScreen.class.getName(), lock.getComponent().getClassName());
        assertEquals(MAIL, lock.getStringExtra("lastActivity"));
    }

    @Test
    public void withoutUsageAccessTheGuideLoopsOverTheSettingsUntilOk() {
        Robolectric.buildService(AccessService.class).create().get().onServiceConnected();
        // Without usage access, connecting AccessService starts the guide first and then the
        // system usage access settings.
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Activity guide = Robolectric.buildActivity(AppUsagesOverlayActivity.class, guideIntent).setup().get();
        Switch demoSwitch = guide.findViewById(R.id.activity_app_usages_overlay_switch);
        // After six seconds of looper time, the demo has switched on and scrolled the demo app's
        // row fully into view.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(demoSwitch.isChecked());
        View row = guide.findViewById(R.id.activity_app_usages_overlay_app_linear_layout);
        ScrollView list = guide.findViewById(R.id.activity_app_usages_overlay_app_list_scrollview);
        // The row's top, taken relative to the scrolled viewport, must lie inside it together with
        // the row's whole height.
        int top = row.getTop() - list.getScrollY();
        assertTrue(top + " " + row.getHeight(), top >= 0 && top + row.getHeight() <= list.getHeight());
        // Two seconds later the switch is off again, so the demo runs in cycles.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(demoSwitch.isChecked());
        guide.findViewById(R.id.activity_app_usages_overlay_ok_button).performClick();
        assertTrue(guide.isFinishing());
        // the closed guide starts no further cycle
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Duration.ZERO as the next scheduled time means nothing is queued, so the finished guide
        // left no repeating posts.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void anErrorNoThreadCatchesStillReachesThePlatform() throws Exception {
        Throwable[] reported = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reported[0] = ex);
        // With the service created, an exception on a thread with no handler of its own must still
        // arrive at the handler set above, as the same object.
        service = Robolectric.buildService(AppLockerService.class).create();
        RuntimeException error = new RuntimeException("poll failed");
        Thread failing = new Thread(() -> {
            throw error;
        });
        failing.start();
        failing.join();
        assertSame(error, reported[0]);
    }
}
