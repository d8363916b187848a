/*
 * Reacts to two broadcasts. On screen off, it clears the set of apps unlocked during the session,
 * marks the app inactive and saves the settings, so locked apps ask again after the screen comes
 * back. On the restart action, it starts AppLockerService under a wake lock, which
 * AppLockerService.onStartCommand releases through completeWakefulIntent. Any other action, or a
 * missing action, does nothing.
 */
package tr.com.pelvedor.mobilesecurity.applocker.services;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import tr.com.pelvedor.mobilesecurity.applocker.settings.AppSettings;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;

public class AppLockerBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Every exception is swallowed, so a failed save or service start leaves no trace.
		try {
			if (intent == null || FileNames.isNullOrEmpty(intent.getAction())) {
				return;
			}

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Both changes are made in memory first, so the single save afterwards writes them
				// together.
				AppSettings.getInstance().clearUnlockedApps();
				AppSettings.getInstance().setAppActive(false);
				AppSettings.getInstance().save();
				return;
			}

			// AppLockerService sends this from onDestroy, so it runs again.
			if (action.equals("tr.com.ebilge.pelvedor.applocker.restart.service")) {
				startWakefulService(context, new Intent(context, AppLockerService.class));
			}
		} catch (Exception ex) {

		}


	}


}
