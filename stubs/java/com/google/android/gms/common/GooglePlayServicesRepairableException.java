// Stand-in for Google Play services' GooglePlayServicesRepairableException (outside SDK, not available here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private final int mConnectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() { return mConnectionStatusCode; }
}
