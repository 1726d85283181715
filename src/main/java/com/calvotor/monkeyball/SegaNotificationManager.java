/*
 * Schedules a series of local reminder notifications. setAlarm reads a counter persisted in shared
 * preferences, takes the delay for that step and sets a wake-up alarm delivered to
 * MyAlarmReceiver. onAlarm increments and saves the counter, then posts a notification that opens
 * SharkWrapper. The saved counter is the only state carried between the two calls. Once it reaches
 * the length of repeatTimesRELEASE, setAlarm schedules nothing more.
 */
package com.calvotor.monkeyball;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.MyAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SegaNotificationManager {
    private static String NOTIFY_TAG = "LocalNotification";
    Context context;
    int [] repeatTimes;
    /**
     * Delays in milliseconds, indexed by the saved counter. Four days is 345,600,000 and eight
     * days is 691,200,000, so every entry fits in an int.
     */
    int [] repeatTimesRELEASE = {
            24*60*60*1000 * 4,   //Notification 1 --- 4 days
            24*60*60*1000 * 3,   //Notification 2 --- 3 days
            24*60*60*1000 * 5,
            24*60*60*1000 * 6,
            24*60*60*1000 * 6,
            24*60*60*1000 * 8,
            24*60*60*1000 * 8

    };

    /**
     * Hour and minute pairs, indexed by the same counter in CalculateTimeHelper. Row 0 is never
     * read, because the time of day is only overridden when the counter is above 0.
     */
    int [][] repeatLocalTimesRELEASE = {
            {16,4},   //Notification 1 -- 16:04
            {16,11},   //Notification 2 -- 16:11
            {16,52},
            {16,35},
            {16,29},
            {16,31},
            {16,13}

    };

    /**
     * Set by setAlarm and read by CalculateTimeHelper, so CalculateTimeHelper depends on setAlarm
     * running first.
     */
    int repeatTime = 0;
    /**
     * Mirrors the saved counter. onAlarm's copy is what getTextContentHelper uses to pick the
     * text.
     */
    int notificationCounter = 0;


    public SegaNotificationManager(Context context) {
        Log.e(NOTIFY_TAG, "SegaNotificationManager");
        this.context = context;
    }

    //schedules the next notification alarm if any are left
    public void setAlarm() {

        //take notificationCounter
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        notificationCounter = sharedPref.getInt(context.getString(R.string.save_notification), 0);

        //pick the delay for the next notification
        repeatTimes = repeatTimesRELEASE;
        // After seven notifications the counter is 7, so no further alarm is set.
        if (notificationCounter < repeatTimes.length) {
            repeatTime = repeatTimes[notificationCounter];
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, MyAlarmReceiver.class);
            notificationIntent.addCategory("android.intent.category.DEFAULT");
            notificationIntent.setAction("android.media.action.DISPLAY_NOTIFICATION");

            // Request code 101 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call,
            // so a new alarm replaces any pending one instead of stacking.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 101, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar cal = Calendar.getInstance();
            String ctime = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss").format(cal.getTime());
            Log.e(NOTIFY_TAG, "setAlarm Before calculate = " + ctime);

            cal = CalculateTimeHelper();

            ctime = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss").format(cal.getTime());
            Log.e(NOTIFY_TAG, "setAlarm After calculate = "+ ctime);

            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        }

    }

    //here we are adding notification to your device
    public void onAlarm() {

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        notificationCounter = sharedPref.getInt(context.getString(R.string.save_notification), 0);
        // The counter is incremented before the text is chosen, so the first alarm gives 1 and
        // selects text entry 0.
        notificationCounter+=1;
        Log.e(NOTIFY_TAG, "onReceive Alarm Receiver : " + notificationCounter);

        NotificationManager  nMgr  = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes this app's earlier notifications before the new one is shown.
        nMgr.cancelAll();

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.save_notification), notificationCounter);
        // Saved before returning, so the next setAlarm call reads the new count and picks the next
        // delay.
        editor.commit();

        Resources resource=context.getResources();
        String textContent = getTextContentHelper(resource);
        Log.e(NOTIFY_TAG, "onReceive TEXT : " + textContent);

        Intent notificationIntent = new Intent(context, SharkWrapper.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the current time as the request code gives each notification its own one-shot
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);


        NotificationCompat.BigTextStyle contentBigText = new NotificationCompat.BigTextStyle();
        contentBigText.setBigContentTitle(resource.getString(R.string.app_name)).bigText(textContent);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon_sega )
                        .setContentTitle(resource.getString(R.string.app_name))
                        .setLargeIcon(bm)
                        .setTicker(textContent)
                        .setContentText(textContent)
                        .setContentIntent(contentIntent)
                        .setStyle(contentBigText)
                        .setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 10 means a newer notification replaces an older one with the same id.
        mNotificationManager.notify(10, mBuilder.build());

    }

    String getTextContentHelper(Resources resource)
    {
        String [] texts = resource.getStringArray(R.array.texts_notification);

        String textContent =  (notificationCounter > texts.length) ? texts[texts.length - 1] : texts[ notificationCounter-1];
        // Clamps to the last entry: with 5 texts and a counter of 7, notNum is 4.
        int notNum = (notificationCounter > texts.length) ? texts.length - 1 : notificationCounter-1;
        // index of the first notification text in the string table
        int beginIDX = 21;

        // The final text comes from the native string table: counter 2 gives notNum 1 and string
        // 22.
        textContent = F2FAndroidJNI.GETSTR(beginIDX + notNum);

        return textContent;
    }

    /**
     * Computes the trigger time of the next notification
     *
     * @return Calendar to set notification in AlarmManager
     */
    private Calendar CalculateTimeHelper()
    {
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar CurrentCal = Calendar.getInstance();
        CurrentCal.setTime(currentDate);
        // Adds the step's delay to the current time and zeroes the seconds.
        CurrentCal.add(Calendar.MILLISECOND, repeatTime);
        CurrentCal.set(Calendar.SECOND, 0);
        Log.e(NOTIFY_TAG, "setAlarm After calculate 0 = "+ CurrentCal.toString());

        // For later steps the computed date is kept, but its time of day is replaced. With counter
        // 1, the alarm lands 3 days ahead at 16:11, which can be earlier or later than the exact
        // 3-day delay.
        if (notificationCounter > 0 )
        {
            Log.e(NOTIFY_TAG, "CalculateTimeHelper - less or equal !!!");

            CurrentCal.set(Calendar.HOUR_OF_DAY, repeatLocalTimesRELEASE[notificationCounter][0]);
            CurrentCal.set(Calendar.MINUTE, repeatLocalTimesRELEASE[notificationCounter][1]);

            Log.e(NOTIFY_TAG, "setAlarm After calculate 1 = "+ CurrentCal.toString());
        }

        return CurrentCal;
    }

}
