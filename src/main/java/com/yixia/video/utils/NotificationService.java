/*
 * Service that posts one randomly chosen notification in the evening. When started earlier in the
 * day, it instead schedules itself to start again later through AlarmManager and stops. onCreate
 * records the current hour, and onStartCommand decides between scheduling and notifying. Notifying
 * goes through messageHandler to sendNotification, which posts and then stops the service.
 */
package com.yixia.video.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.yixia.video.activities.SplashActivity;
import com.yixia.videoeditor.nyx.R;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class NotificationService extends Service{
	private NotificationManager notificationManager;

	/**
	 * Hour of day (0-23) from which onStartCommand notifies instead of scheduling.
	 */
	private final int startTime = 19;
	private final int endTime = 24;
	private final int duration = 5;
	
	@Override
	public void onCreate() {
		notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(currentHour<startTime){
			// currentHour now holds the hours left until startTime. Example: at 14:00 it becomes
			// 5; a random draw of 8 halves to 4, so the alarm fires 9 hours later, around 23:00.
			currentHour = Math.abs(currentHour - startTime);
			int i=0;
			i = (int) (Math.random() * 10);
			// A draw of 0-9 is halved while above 5: 6 and 7 become 3, and 8 and 9 become 4. The
			// extra delay i therefore ends between 0 and 5 hours.
			while (i>5) {
				
				i=i/2;
			}
			
			YixiaLog.systemErr("i "+i);
			//开启一个Intent ,直到时间一到就启动后台服务
			Intent mIntent=new Intent(this, NotificationService.class);
			// The alarm starts this same service again; since stopSelf ends it first, that start
			// runs onCreate anew and records the hour at that time.
			PendingIntent sender = PendingIntent.getService(this, 0, mIntent, 0);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, (currentHour+i)*60*60);
			
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}else{
			// Handled on the Looper of the thread that built messageHandler, the main thread for a
			// service, where sendNotification then runs.
			messageHandler.sendEmptyMessage(MESSAGE_NOTIFY);
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Ten texts. sendNotification picks one at random and uses it as the ticker and, with a
	 * leading space, as the body.
	 */
	private String[] text={
			"女人为了男人穿鞋，男人教女人走路，妹纸爱高跟",
			"我可以骚，你不可扰，但撸……就无所谓了",
			"精彩午夜档，都在10点后~~~期待吧",
			"最潮流的内衣，性感，诱惑",
			"谁看到了她露出的蕾丝边？",
			"看他妹啊，到底露点了吗？",
			"羞涩还是秀色，咻咻地还是羞羞的",
			"今夜主题：床戏是怎样炼成的",
			"都是现在是本周最性感的一刻！",
			"你，今天撸了吗？"
		};
	
	private int currentHour;
	
	public static final int MESSAGE_NOTIFY = 0; 
	
	/**
	 * Any message, whatever its what code, triggers sendNotification after the normal dispatch.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			sendNotification();
		};
	};
	
	private void sendNotification(){
		// (int)(Math.random() * 10) gives 0-9, a valid index into the ten texts.
		int i = (int) (Math.random() * 10);
		if(i>text.length){
			i = text.length - 1;
		}
		if(notificationManager==null){
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent mIntent = new Intent(this, SplashActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this PendingIntent fire once; tapping opens SplashActivity with
		// FLAG_ACTIVITY_CLEAR_TOP.
		PendingIntent pendIntent= PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
		CharSequence tickerText = text[i];
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, getString(R.string.app_name), " "+text[i], pendIntent);
		
		// Cancelling and reposting id 0 keeps at most one of these notifications shown;
		// FLAG_AUTO_CANCEL removes it when tapped.
		notificationManager.cancel(0);
		notificationManager.notify(0, notification);
		stopSelf();
		
	}
}
