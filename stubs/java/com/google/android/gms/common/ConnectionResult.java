// Stand-in for Google Play services' ConnectionResult (outside SDK, not available here): an error code.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) { mErrorCode = errorCode; }
    public int getErrorCode() { return mErrorCode; }
    public boolean isSuccess() { return mErrorCode == SUCCESS; }
    /**
     * Prints the bare number; the real one names the code.
     */
    @Override public String toString() { return "ConnectionResult{statusCode=" + mErrorCode + "}"; }
}
