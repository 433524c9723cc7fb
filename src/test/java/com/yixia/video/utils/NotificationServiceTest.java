package com.yixia.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yixia.video.activities.SplashActivity;
import com.yixia.video.application.VideoApplication;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private static final long HOUR = 3600 * 1000L;
	private final VideoApplication app = VideoApplication.getInstance();
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** a time zone in which it is now hour (the next hour keeps the branch taken) **/
	private static void setHour(int hour) {
		int offset = (int) ((hour - System.currentTimeMillis() / HOUR % 24 + 36) % 24 - 12);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * HOUR), "test"));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String target(PendingIntent pending) {
		return shadowOf(pending).getSavedIntent().getComponent().getClassName();
	}

	/** the service started as the alarm starts it **/
	private NotificationService start(Intent intent) {
		NotificationService service = Robolectric.buildService(NotificationService.class, intent).create()
				.startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void bootInTheEveningPostsTheNotification() {
		setHour(20);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(NotificationService.class.getName(), target(alarm.operation));
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis());

		NotificationService service = start(shadowOf(alarm.operation).getSavedIntent());
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertNotNull(notification);
		assertTrue(notification.tickerText.length() > 0);
		assertEquals(SplashActivity.class.getName(), target(notification.contentIntent));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void earlierInTheDayOnlyAnAlarmIsSetForTheEvening() {
		setHour(10);
		long now = System.currentTimeMillis();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		NotificationService service = start(new Intent(app, NotificationService.class));
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// the hours until 19 plus a random 0 to 5
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(NotificationService.class.getName(), target(alarm.operation));
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= now + (19 - hour) * HOUR);
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + (24 - hour) * HOUR);
	}
}
