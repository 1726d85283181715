/*
 * When the alarm fires, a new SegaNotificationManager first handles the alarm and then schedules
 * the next one; Android_F2F.onStop makes the same setAlarm call.
 */
package com.calvotor.f2fextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvotor.monkeyball.SegaNotificationManager;

/**
 * Local notification alarm: shows the next reminder and schedules the one after it.
 */
public class MyAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SegaNotificationManager manager = new SegaNotificationManager(context);
        manager.onAlarm();
        manager.setAlarm();
    }
}
