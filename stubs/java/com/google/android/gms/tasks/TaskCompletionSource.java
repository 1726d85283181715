// Stand-in for Google Play services' TaskCompletionSource (outside SDK, not available here): the
// producer side of a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> mTask = new Task<>();

    public Task<T> getTask() { return mTask; }
    public void setResult(T result) { if (!mTask.finish(result, null, false)) throw new IllegalStateException("Task is already complete"); }
    public void setException(Exception e) { if (!mTask.finish(null, e, false)) throw new IllegalStateException("Task is already complete"); }
    public boolean trySetCanceled() { return mTask.finish(null, null, true); }
}
