/*
 * On any broadcast it receives, schedules a daily inexact repeating wake-up alarm whose
 * PendingIntent broadcasts to AlarmManagerBroadcastReceiver.
 */
package com.dormetix.girls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

	public static final String ONE_TIME = "onetime";
	
	
	   @Override
	    public void onReceive(Context context, Intent intent) {
	       // Set the alarm here.
	        AlarmManager am=( AlarmManager ) context.getSystemService(Context.ALARM_SERVICE);
	         
	        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
             i.putExtra(ONE_TIME, Boolean.FALSE);
	         // Request code 0 with the same target component matches the PendingIntent
	         // MainActivity builds, so scheduling again replaces the earlier alarm instead of
	         // adding one.
	         PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
             // RTC_WAKEUP counts wall-clock time and wakes the device; the first trigger is now,
             // then roughly once a day.
             am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
           	     AlarmManager.INTERVAL_DAY, pi);
	    }

	}
