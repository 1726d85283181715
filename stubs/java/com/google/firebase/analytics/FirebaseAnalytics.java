// Stand-in for Firebase Analytics (outside SDK, not available here): keeps the logged events in
// this process (getLoggedEvents lets a test read them); nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {}

    /**
     * The context is ignored in this stub, while Firebase Analytics uses it to reach the app's
     * Firebase setup.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Every event name is kept as given, with no check of its length or characters; Firebase
        // Analytics drops events whose names break its naming rules.
        mEvents.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized List<Pair<String, Bundle>> getLoggedEvents() { return new ArrayList<>(mEvents); }
}
