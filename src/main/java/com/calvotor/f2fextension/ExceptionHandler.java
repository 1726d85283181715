/*
 * One lazily made instance. logException writes the exception and its stack trace at error level
 * under the given tag, or under f2fextension when the tag is null.
 */
package com.calvotor.f2fextension;

import android.util.Log;

/**
 * Logs exceptions that the extension catches and does not rethrow.
 */
public class ExceptionHandler
{
    private static final String TAG = "f2fextension";
    private static ExceptionHandler instance;

    public static synchronized ExceptionHandler getInstance()
    {
        if (instance == null)
        {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public void logException(Exception e, String tag)
    {
        Log.e(tag != null ? tag : TAG, "Exception caught", e);
    }
}
