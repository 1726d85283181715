/*
 * A lazily made singleton keeps one start time per timer in an EnumMap. All access is
 * synchronized, so timers can be started and stopped from different threads.
 */
package com.calvotor.f2fextension;

import android.os.SystemClock;

import java.util.EnumMap;
import java.util.Map;

/**
 * Named timers for the behaviour tracking events. stopTimer gives the seconds since startTimer,
 * and 0 for a timer that was never started.
 */
public class TimeHelper
{
    public enum TimerName {
        SEC_SINCE_STARTUP,
        PAUSE_DURATION,
        SESSION_LENGTH
    }

    private static TimeHelper instance;
    private final Map<TimerName, Long> startTimes = new EnumMap<>(TimerName.class);

    public static synchronized TimeHelper getInstance()
    {
        if (instance == null)
        {
            instance = new TimeHelper();
        }
        return instance;
    }

    public synchronized void startTimer(TimerName name)
    {
        // elapsedRealtime keeps counting while the device sleeps, and restarting a timer
        // overwrites its start.
        startTimes.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized long stopTimer(TimerName name)
    {
        Long start = startTimes.remove(name);
        if (start == null)
            return 0;
        // The entry is removed, so a second stop returns 0. Integer division drops the remainder,
        // for example 2,500 ms gives 2.
        return (SystemClock.elapsedRealtime() - start) / 1000;
    }
}
