/*
 * One static schedule is shared by every caller, and an fps of 0 or less turns the cap off.
 */
package com.calvotor.f2fextension;

/**
 * Frame-rate cap for the GL thread: sync(fps) sleeps the rest of each frame, so frames come at
 * most fps times a second.
 */
public class Android_GL_Sync
{
    private static long nextFrameNanos = 0;

    public static void sync(int fps)
    {
        if (fps <= 0)
            return;
        // Example at 60 fps: 1,000,000,000 / 60 gives 16,666,666 ns per frame. A call that comes
        // 5,000,000 ns early sleeps 5 ms and 0 ns.
        long frameNanos = 1000000000L / fps;
        long now = System.nanoTime();
        // A frame that ran late starts the schedule again instead of rushing to catch up.
        if (nextFrameNanos < now)
        {
            nextFrameNanos = now;
        }
        else
        {
            long sleepNanos = nextFrameNanos - now;
            try {
                Thread.sleep(sleepNanos / 1000000L, (int) (sleepNanos % 1000000L));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread's owner can still see it; the frame
                // then goes ahead without the rest of its sleep.
                Thread.currentThread().interrupt();
            }
        }
        nextFrameNanos += frameNanos;
    }
}
