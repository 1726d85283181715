// Stand-in for Google Play services' AdvertisingIdClient (outside SDK, not available here): the
// advertising id is a random UUID made once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Random per-process id, tracking never limited; the real call asks Play services and
        // refuses the main thread.
        return new Info(ID, false);
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTrackingEnabled) { mId = id; mLimitAdTracking = limitAdTrackingEnabled; }
        public String getId() { return mId; }
        public boolean isLimitAdTrackingEnabled() { return mLimitAdTracking; }
    }
}
