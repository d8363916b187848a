/*
 * Background service that checks the foreground app every 500 ms and opens a lock screen when that
 * app is in the locked list. A static Timer posts an empty message to a Handler, so
 * checkForeground runs on the thread that created the Handler, not on the timer thread. Before
 * Lollipop, the foreground package comes from running tasks. From Lollipop on, it comes from usage
 * events or usage stats, and only when usage access is granted. onCreate starts polling and
 * registers the screen receiver. onDestroy stops polling and broadcasts the restart action, which
 * AppLockerBroadcastReceiver turns back into a start of this service.
 */
package tr.com.pelvedor.mobilesecurity.applocker.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import tr.com.pelvedor.mobilesecurity.applocker.LockScreen;
import tr.com.pelvedor.mobilesecurity.applocker.PatternLockScreen;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockModes;
import tr.com.pelvedor.mobilesecurity.applocker.model.LockTypes;
import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;

public class AppLockerService extends Service {

	/**
	 * The timer is static, so it is shared across instances. startTimer cancels any earlier timer,
	 * so a second onCreate does not leave two pollers running.
	 */
	private static Timer timer = new Timer();
	private Context appContext;
	private BroadcastReceiver screenReceiver;
	/**
	 * The Handler is built during construction, so it is bound to the service's main looper. Lock
	 * screens are therefore started from that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			checkForeground();
		}
	};

	/**
	 * Runs on the Timer thread and only sends message 0, which moves the actual check onto the
	 * handler's thread.
	 */
	class PollTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Each early return means no lock screen for this poll. That happens when the screen is off,
	 * app lock is off, usage access is missing, no package is found, the package is exempt under
	 * the mode rules, or the package is not locked.
	 */
	private void checkForeground() {
		if (!isScreenOn(getApplicationContext())) {
			return;
		}

		if (!AppSettings.getInstance().isAppLockActivated()) {
			return;
		}

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		String fgPackage = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			fgPackage = getForegroundPackageLegacy(manager);
		} else if (hasUsageStatsPermission(this)) {
			fgPackage = queryForegroundPackage();
		} else {
			return;
		}

		if (FileNames.isNullOrEmpty(fgPackage)) {
			return;
		}

		AppSettings settings = AppSettings.getInstance();

		// In mode SECOND, an app stays open once it is in the unlocked set, and
		// AppLockerBroadcastReceiver clears that set at screen off. In the other modes, only the
		// last locked app is exempt. Moving to any other package clears that record. For example,
		// with A last locked, opening B clears it, and returning to A locks A again.
		if (settings.getLockMode() == LockModes.SECOND) {
			if (settings.isUnlockedApp(fgPackage)) {
				return;
			}
		} else {
			String lastLockedApp = settings.getLastLockedApp();
			if (!FileNames.isNullOrEmpty(lastLockedApp)) {
				if (FileNames.equalsNullSafe(lastLockedApp, fgPackage)) {
					return;
				}

				settings.setLastLockedApp("");
			}
		}

		if (!settings.getLockedApps().contains(fgPackage)) {
			return;
		}

		// Type FIRST opens LockScreen when a password exists. Type SECOND opens LockScreen when no
		// pattern exists. In every other case both fall through to PatternLockScreen, so FIRST
		// without a password shows the pattern screen. Any other type, including NONE, shows
		// nothing.
		switch (AppSettings.getInstance().getLockType()) {
			case LockTypes.FIRST:
				if (AppSettings.getInstance().hasPassword()) {
					launchLockScreen(fgPackage);
					return;
				}
				break;
			case LockTypes.SECOND:
				if (!AppSettings.getInstance().hasPattern()) {
					launchLockScreen(fgPackage);
					return;
				}
				break;
			default:
				return;
		}
		launchPatternLockScreen(fgPackage);
	}

	/**
	 * Static so that AccessService makes the same check before it opens the usage-access settings.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static boolean hasUsageStatsPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
				context.getPackageName());
		// Access counts only if the app-op is allowed and the daily stats for the last 10 seconds
		// are non-empty. Granted access with no recorded usage in that window returns false.
		if (mode != AppOpsManager.MODE_ALLOWED) {
			return false;
		}

		long now = System.currentTimeMillis();
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 10000, now);
		return stats != null && !stats.isEmpty();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String queryForegroundPackage() {
		// A window of 1,000,000 ms, about 16.7 minutes, before now.
		final long INTERVAL = 1000 * 1000;
		long end = System.currentTimeMillis();

		String lastPackageName = null;
		UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(
				Context.USAGE_STATS_SERVICE);
		PackageManager pm = appContext.getPackageManager();

		ApplicationInfo appInfo = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			UsageEvents usageEvents = usageStatsManager.queryEvents(end - INTERVAL, end);
			UsageEvents.Event event = new UsageEvents.Event();
			// Walks to the newest event in the window, reusing one Event object, so only the final
			// event is examined.
			while (usageEvents.hasNextEvent()) {
				usageEvents.getNextEvent(event);
			}

			// If the newest event is anything other than a move to foreground, this poll returns
			// null. Earlier events are not searched.
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				lastPackageName = event.getPackageName();
			} else {
				return null;
			}

			if (FileNames.isNullOrEmpty(lastPackageName)) {
				return null;
			}
		} else {
			List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, end - INTERVAL, end);
			if (stats != null && stats.size() > 0) {
				// The map is keyed by last-used time, so its last key gives the most recently used
				// package. When two stats share a time, the later one in the list wins.
				SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
				for (UsageStats usageStats : stats) {
					runningTask.put(usageStats.getLastTimeUsed(), usageStats);
				}

				if (!runningTask.isEmpty()) {
					UsageStats stat = runningTask.get(runningTask.lastKey());
					lastPackageName = stat.getPackageName();
				} else {
					return null;
				}

				if (FileNames.isNullOrEmpty(lastPackageName)) {
					return null;
				}
			} else {
				return null;
			}
		}

		try {
			// Checks that the package is still installed. If it is not, appInfo stays null and the
			// method returns null.
			appInfo = pm.getApplicationInfo(lastPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// This app's own package is excluded, so its screens, including the lock screens, never
		// trigger a lock.
		if (appInfo != null && !lastPackageName.equalsIgnoreCase(appContext.getPackageName())) {
			return lastPackageName;
		}

		return null;
	}

	private String getForegroundPackageLegacy(ActivityManager manager) {

		// Takes the base activity of the top running task.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo foregroundTaskInfo = tasks.get(0);
		String packageName = foregroundTaskInfo.baseActivity.getPackageName();
		ApplicationInfo appInfo;

		if (FileNames.isNullOrEmpty(packageName)) {
			return null;
		} else if (packageName.equalsIgnoreCase(appContext.getPackageName())) {
			return null;
		}

		try {
			// Creating a context for the package doubles as an existence check. An unknown package
			// returns null.
			Context foreignContext = appContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			appInfo = foreignContext.getApplicationInfo();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		if (appInfo == null) {
			return null;
		}

		return packageName;
	}

	private void launchLockScreen(String lastPackageName) {
		Intent actIntent = new Intent(this, LockScreen.class);
		// NEW_TASK is required to start an activity from a Service. Combined with CLEAR_TASK, it
		// replaces any existing task of the lock screen instead of stacking another copy. The
		// extra carries the package to reopen.
		actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		actIntent.putExtra("lastActivity", lastPackageName);
		startActivity(actIntent);
	}

	private void launchPatternLockScreen(String lastPackageName) {
		Intent actIntent = new Intent(this, PatternLockScreen.class);
		actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		actIntent.putExtra("lastActivity", lastPackageName);

		startActivity(actIntent);
	}

	private void startTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		final long INTERVAL = 500;
		// The first run is immediate and then fixed-rate every 500 ms. If the main thread stalls,
		// missed runs fire in a burst and their messages queue up.
		timer.scheduleAtFixedRate(new PollTask(), 0, INTERVAL);
	}

	/**
	 * The screen counts as on when any display is not in STATE_OFF, so a dozing display counts as
	 * on.
	 */
	public boolean isScreenOn(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			boolean screenOn = false;
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
				}
			}
			return screenOn;
		} else {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			return pm.isScreenOn();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before startTimer, because the foreground lookups read appContext.
		appContext = this;

		startTimer();

		sendBroadcast(new Intent("tr.com.ebilge.pelvedor.applocker.schedule.receiver"));

		// The existing handler is kept so the new handler can forward to it. If there was none,
		// the new handler does nothing with the exception.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Passed on, so the platform still reports the error and ends the process.
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, ex);
			}
		});

		try {
			// Screen on/off broadcasts are delivered only to receivers registered at runtime, so
			// this registration is needed for AppLockerBroadcastReceiver to see screen off.
			IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenReceiver = new AppLockerBroadcastReceiver();
			registerReceiver(screenReceiver, screenStateFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			// Nulling the static timer means the next startTimer has nothing to cancel.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}

		} catch (Exception ex) {

		}

		// Sent after cleanup, even if cleanup threw. AppLockerBroadcastReceiver matches this
		// action and starts the service again.
		sendBroadcast(new Intent("tr.com.ebilge.pelvedor.applocker.restart.service"));

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Releases the wake lock taken by startWakefulService. The intent is null when the system
		// recreates a sticky service.
		if (null != intent) {
			androidx.legacy.content.WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e("ClearFromRecentService", "END");

		// Removing the task from recents stops the service, which runs onDestroy and so sends the
		// restart broadcast.
		stopSelf();
	}


}
