/*
 * Tests the local notification series. Sending the game to the background schedules one RTC_WAKEUP
 * alarm. Each firing shows notification 10 with the next text, raises the counter kept in shared
 * preferences and schedules the next alarm, until seven texts have been shown. fire sends the
 * earliest alarm's PendingIntent and idles the looper so the receiver has run. assertTrigger
 * checks a trigger against a window built from wall-clock readings taken before and after
 * scheduling, because the exact moment of scheduling is unknown.
 */
package com.calvotor.monkeyball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Local notifications, with Robolectric's alarm and notification managers as the host. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    /**
     * The 24L makes this a long, and days * DAY in at is long too, so many days cannot overflow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private AlarmManager am;
    private NotificationManager nm;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void backgroundSchedulesTheSeriesAndTheAlarmShowsTheFirstText() throws Exception
    {
        // A counter of 0 means no notification has been shown yet.
        prefs().edit().putInt(app.getString(R.string.save_notification), 0).commit();
        ActivityController<SharkWrapper> game = Robolectric.buildActivity(SharkWrapper.class).setup();
        long before = System.currentTimeMillis();
        game.pause().stop();
        // Going to the background twice must leave a single alarm, not two.
        game.restart().resume().pause().stop(); // a second time in the background replaces the alarm
        long after = System.currentTimeMillis();
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        ScheduledAlarm first = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        assertTrigger(first.triggerAtTime, before, after, 4, -1, 0); // exactly 4 days on, to the minute

        // The first firing shows "text 21", sets the counter to 1 and schedules the next alarm 3
        // days on at 16:11.
        fire();
        Notification shown = shadowOf(nm).getNotification(10);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text 21", text());
        assertEquals(SharkWrapper.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, counter());
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertTrigger(shadowOf(am).peekNextScheduledAlarm().triggerAtTime, before, System.currentTimeMillis(), 3, 16, 11);
    }

    @Test
    public void seriesFollowsItsDelaysAndLocalTimesAndEndsAfterTheSeventh() throws Exception
    {
        // days[i] and times[i] are the delay and local time of the alarm set after i
        // notifications; index 0 has no fixed time and is covered by the test above. Starting the
        // counter at 1 makes the first alarm checked 3 days on at 16:11.
        int[] days = {4, 3, 5, 6, 6, 8, 8};
        int[][] times = {{}, {16, 11}, {16, 52}, {16, 35}, {16, 29}, {16, 31}, {16, 13}};
        prefs().edit().putInt(app.getString(R.string.save_notification), 1).commit();
        long before = System.currentTimeMillis();
        new SegaNotificationManager(app).setAlarm();
        for (int shown = 1; shown < 7; shown++) {
            assertTrigger(shadowOf(am).peekNextScheduledAlarm().triggerAtTime, before, System.currentTimeMillis(),
                    days[shown], times[shown][0], times[shown][1]);
            fire();
            assertEquals(shown + 1, counter());
            assertEquals("text " + (21 + shown), text());
            // Every text reuses id 10, so only one notification is ever posted.
            assertEquals(1, shadowOf(nm).size());
        }
        // After the seventh text, "text 27", no alarm remains.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        // a counter past the texts (kept from an older series) shows the last text and sets no alarm
        prefs().edit().putInt(app.getString(R.string.save_notification), 9).commit();
        // The receiver is called directly with a null intent, so the counter alone drives what it
        // shows.
        new com.calvotor.f2fextension.MyAlarmReceiver().onReceive(app, null);
        assertEquals("text 27", text());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    /** The host fires the next alarm: it leaves the schedule and its broadcast is sent. */
    private void fire() throws Exception
    {
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs()
    {
        return app.getSharedPreferences(app.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
    }

    private int counter()
    {
        return prefs().getInt(app.getString(R.string.save_notification), -1);
    }

    private String text()
    {
        return shadowOf(nm).getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Seconds zeroed, on the day `days` after a time between before and after, at h:m if h >= 0. */
    private static void assertTrigger(long trigger, long before, long after, int days, int h, int m)
    {
        assertEquals(0, trigger / 1000 % 60);
        // Example: before is 10:00:30.5 with days 4 and h -1, so the lower bound is 4 days on at
        // 10:00:00.000. The upper bound starts from after the same way, with 999 ms of slack.
        assertTrue(trigger >= at(before, days, h, m) && trigger <= at(after, days, h, m) + 999);
    }

    private static long at(long now, int days, int h, int m)
    {
        // Calendar.getInstance uses the default time zone, so h:m are local wall-clock times.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now + days * DAY);
        if (h >= 0) {
            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, m);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
