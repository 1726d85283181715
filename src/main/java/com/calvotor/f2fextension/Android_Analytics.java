/*
 * Keeps one FirebaseAnalytics handle, made on the first create call from the activity stored in
 * Android_Utils, so create must follow Android_F2F.initActivity.
 */
package com.calvotor.f2fextension;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase Analytics, created once when the engine turns the Firebase feature on.
 */
public class Android_Analytics {
    private static final String TAG = "Android_Analytics";
    private static Android_Analytics mInstance = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static Android_Analytics create() {
        // Later calls return the same instance without touching Firebase again.
        if (mInstance == null) mInstance = new Android_Analytics();
        return mInstance;
    }

    private Android_Analytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Android_Utils.getActivity());
        Log.v(TAG, "created");
    }
}
