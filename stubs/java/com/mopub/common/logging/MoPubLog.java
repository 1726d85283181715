// Stand-in for the MoPub SDK's MoPubLog (outside SDK, not available here): debug lines go to logcat.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public static void d(String message) {
        Log.d("MoPub", message);
    }
}
