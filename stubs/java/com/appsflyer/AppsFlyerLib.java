// Stand-in for the AppsFlyer SDK's AppsFlyerLib (outside SDK, not available here): keeps the dev key
// it was started with and every event it was given, in order, instead of sending them.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One tracked event: its name and values (null when it had none). */
    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        // Only the key is kept, whereas the real call also begins reporting the app's sessions.
        this.devKey = devKey;
    }

    public String getDevKey() {
        return devKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (trackedEvents) {
            trackedEvents.add(new TrackedEvent(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
        }
    }

    /** A copy of the events tracked so far, oldest first. */
    public List<TrackedEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
        }
    }

    public String getSdkVersion() {
        // This is a fixed string, whereas the real AppsFlyerLib returns the version of the SDK it
        // belongs to.
        return "0.0.0-standin";
    }
}
