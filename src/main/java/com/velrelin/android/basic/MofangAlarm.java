/*
 * Schedules a repeating hourly alarm that starts MFBasicService. Any broadcast this receiver gets
 * is passed on to that same service with the broadcast's action copied over. Calling
 * startMofangAlarm again is allowed, and the receiver itself never sets the alarm.
 */
package com.velrelin.android.basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 定时启动{@link MFBasicService}发送魔方数据；开机广播（BOOT_COMPLETED）也启动它，由它重设定时器。
 */
public class MofangAlarm extends BroadcastReceiver {
	
	private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

	/**
	 * 设置重复定时器（同一PendingIntent，重复调用只会替换原定时器）。
	 */
	public static void startMofangAlarm(Context context) {
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent(appContext, MFBasicService.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE only exists from API level 23, so older releases get FLAG_UPDATE_CURRENT
		// alone.
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent operation = PendingIntent.getService(appContext, 0, intent, flags);
		
		AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device. The first run
		// comes about one interval after this call, and the system may shift the inexact repeats.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, operation);
		LogUtils.writeLog("Mofang alarm started");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, MFBasicService.class);
		// Copying the action lets the service tell a forwarded broadcast from the alarm's own
		// start, whose intent at the top of startMofangAlarm carries no action.
		service.setAction(intent.getAction());
		context.startService(service);
	}
}
