/*
 * Reacts to any broadcast it is registered for by setting a wake-up alarm at the current time that
 * starts NotificationService, so the service is launched promptly even while the device sleeps.
 */
package com.yixia.video.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AppBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = new Intent(context, NotificationService.class);
		PendingIntent sender = PendingIntent.getService(context, 0, mIntent, 0);
		//Calendar.getInstance()获取到当前的日期，getTimeInMillis()获取到的是毫秒值。
		Calendar calendar = Calendar.getInstance();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

}
