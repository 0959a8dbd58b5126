/*
 * Receives the alarm broadcast scheduled by BootUpReceiver and MainActivity and, on each delivery,
 * starts the NewEasyPicturesCheck service.
 */
package com.dormetix.girls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    public static final String ONE_TIME = "onetime";
    @Override
    public void onReceive(Context context, Intent intent) {

    	context.startService(new Intent(context, NewEasyPicturesCheck.class));
    }
    
}
