/*
 * Schedules a repeating wake-up alarm that broadcasts MSG_ACTION, the action DynamicReceiver
 * listens for, and can cancel it.
 */
package cn.ixritia.mmi.facade608.app.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ixritia.mmi.facade608.app.AppContext;

public class TimerManager {
	/**
	 * Interval in minutes: 2 * 60 * 1000 gives 120000 ms between alarms.
	 */
	final int MINUTE = 2;

	private Context context;
	final AlarmManager am;
	private PendingIntent pendingIntent;

	private TimerManager(Context context) {
		this.context = context;
		am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	private static TimerManager timer;

	/**
	 * Returns null until getInstance(Context) has been called once.
	 */
	public static TimerManager getInstance() {
		return timer;
	}

	public static TimerManager getInstance(Context context) {
		if (timer == null) {
			timer = new TimerManager(context);
		}
		return timer;
	}

	/**
	 * Uses the PendingIntent stored by getMsgTask, so getMsgTask must have run first.
	 */
	public void calcenTimer() {
		am.cancel(pendingIntent);
	}

	public void getMsgTask() {
		Intent intent = new Intent();
		intent.setAction(AppContext.MSG_ACTION);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// A trigger time of 0 is already past, so the first broadcast fires at once and later ones
		// follow every two minutes.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0,
				MINUTE * 60 * 1000, pendingIntent);

	}
}
