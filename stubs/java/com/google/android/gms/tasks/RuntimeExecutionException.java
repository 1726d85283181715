// Stand-in for Google Play services' RuntimeExecutionException (outside SDK, not available here):
// thrown by Task.getResult() when the task failed, wrapping the failure.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) { super(cause); }
}
