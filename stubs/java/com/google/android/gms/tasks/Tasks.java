// Stand-in for Google Play services' Tasks helpers (outside SDK, not available here).
// forResult/forException give completed tasks; onMainLooper (stand-in helper for the other
// stand-ins) runs the work on the main looper and completes the task with its result or failure.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        TaskCompletionSource<T> s = new TaskCompletionSource<>(); s.setResult(result); return s.getTask();
    }

    public static <T> Task<T> forException(Exception e) {
        TaskCompletionSource<T> s = new TaskCompletionSource<>(); s.setException(e); return s.getTask();
    }

    public static <T> Task<T> onMainLooper(final Callable<T> work) {
        final TaskCompletionSource<T> s = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try { s.setResult(work.call()); } catch (Exception e) { s.setException(e); }
        });
        return s.getTask();
    }
}
