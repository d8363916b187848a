/*
 * On any broadcast, it arms a repeating wake-up alarm that sends an intent to
 * AppLockerBroadcastReceiver roughly once a minute. The first delivery comes about five seconds
 * from now.
 */
package tr.com.pelvedor.mobilesecurity.applocker.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AppLockerScheduleReceiver extends BroadcastReceiver {

	private static final long REPEAT_INTERVAL_MILLIS = 1000 * 60;

	@Override
	public void onReceive(final Context context, Intent intent) {

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, AppLockerBroadcastReceiver.class);
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0. Only the
		// alarm set here can then deliver, so repeated calls don't pile up alarms.
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);


		Calendar time = Calendar.getInstance();
		time.add(Calendar.SECOND, 5);
		// An inexact repeat lets the system batch deliveries, so the spacing is about 60000 ms
		// rather than exactly that.
		alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), REPEAT_INTERVAL_MILLIS, alarmPendingIntent);
	}
}
