// Stand-in for Google Play services' Task (outside SDK, not available here): a result that is
// set once (success, failure or cancel); every listener is called on the main looper, at once
// (posted) if the task is already complete, else when it completes.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean mComplete, mCanceled;
    private T mResult;
    private Exception mException;
    private final List<Runnable> mPending = new ArrayList<>();

    Task() {}

    synchronized boolean finish(T result, Exception e, boolean canceled) {
        if (mComplete) return false;
        mComplete = true; mResult = result; mException = e; mCanceled = canceled;
        for (Runnable r : mPending) post(r);
        mPending.clear();
        return true;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private synchronized Task<T> listen(Runnable r) {
        if (mComplete) post(r); else mPending.add(r);
        return this;
    }

    public synchronized boolean isComplete() { return mComplete; }
    public synchronized boolean isCanceled() { return mCanceled; }
    public synchronized boolean isSuccessful() { return mComplete && !mCanceled && mException == null; }
    public synchronized Exception getException() { return mException; }

    public synchronized T getResult() {
        if (!mComplete) throw new IllegalStateException("Task is not yet complete");
        // The real Task throws CancellationException here instead.
        if (mCanceled) throw new IllegalStateException("Task was canceled");
        if (mException != null) throw new RuntimeExecutionException(mException);
        return mResult;
    }

    public synchronized <X extends Throwable> T getResult(Class<X> type) throws X {
        if (mComplete && type.isInstance(mException)) throw type.cast(mException);
        return getResult();
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> l) {
        return listen(() -> { if (isSuccessful()) l.onSuccess(mResult); });
    }
    public Task<T> addOnFailureListener(final OnFailureListener l) {
        return listen(() -> { if (mException != null) l.onFailure(mException); });
    }
    public Task<T> addOnCanceledListener(final OnCanceledListener l) {
        return listen(() -> { if (mCanceled) l.onCanceled(); });
    }
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> l) {
        return listen(() -> l.onComplete(this));
    }
    /**
     * The activity is ignored; the real task drops such listeners when the activity stops.
     */
    public Task<T> addOnSuccessListener(Activity a, OnSuccessListener<? super T> l) { return addOnSuccessListener(l); }
    public Task<T> addOnFailureListener(Activity a, OnFailureListener l) { return addOnFailureListener(l); }
    public Task<T> addOnCanceledListener(Activity a, OnCanceledListener l) { return addOnCanceledListener(l); }
    public Task<T> addOnCompleteListener(Activity a, OnCompleteListener<T> l) { return addOnCompleteListener(l); }
}
