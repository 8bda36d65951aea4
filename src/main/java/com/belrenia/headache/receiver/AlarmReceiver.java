/*
 * Receives a scheduled broadcast carrying a message, a remaining-repeat count, a date and an id.
 * While repeats remain, it posts a notification and re-arms itself one minute after the carried
 * date, with the count lowered by one. A broadcast arriving with a count of zero does nothing,
 * which ends the chain.
 */
package com.belrenia.headache.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrenia.headache.R;
import com.belrenia.headache.SplashActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
 
	private NotificationManager nm;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	CharSequence msg = intent.getStringExtra("ALARM_MSG");
    	int repeat = intent.getIntExtra("ALARM_REPEAT", 0);
    	int id = intent.getIntExtra("ALARM_ID", 0);
    	Calendar date = Calendar.getInstance();
    	// The next fire time is derived from the carried date rather than the current clock; a
    	// missing date extra falls back to 0 milliseconds.
    	date.setTimeInMillis(intent.getLongExtra("ALARM_DATE", 0));
    	date.add(Calendar.MINUTE, 1);
    	
    	if(repeat != 0) {
    		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		intent.putExtra("ALARM_MSG", msg.toString());
    		// The count is lowered before being stored. With an initial count of 3, notifications
    		// are posted on the receipts carrying 3, 2 and 1, and the receipt carrying 0 stops the
    		// chain. The id doubles as the PendingIntent request code.
    		intent.putExtra("ALARM_REPEAT", --repeat);
    		intent.putExtra("ALARM_DATE", date.getTimeInMillis());
    		intent.putExtra("ALARM_ID", id);
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
    				PendingIntent.FLAG_ONE_SHOT);
    		am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
    		
    		// Tapping the notification opens SplashActivity.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), 0);
    		
    		Notification notification = new Notification();
    		
    		notification.icon = android.R.drawable.ic_lock_idle_alarm;
    		notification.tickerText = context.getString(R.string.app_name);
    		notification.when = System.currentTimeMillis();
    		
    		notification.defaults |= Notification.DEFAULT_SOUND;
    		notification.ledARGB = 0xFFFF69B4;
    		notification.ledOnMS = 300;
    		notification.ledOffMS = 1000;
    		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		
    		notification.setLatestEventInfo(context, context.getString(R.string.app_name), msg, contentIntent);
    		
    		// The fixed notification id 1 makes each new notification replace the previous one,
    		// even across different alarms.
    		nm.notify(1, notification);
    	}
    }
    
}
