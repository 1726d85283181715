// Stand-in for Firebase Remote Config (outside SDK, not available here): there is no Firebase
// backend; the values a fetch would get are those the host put with setServerValues (a stand-in
// hook for tests). With none put, fetchAndActivate fails, so callers fall back to their defaults.
// getString gives the activated value, else "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private static Map<String, String> sServerValues;
    private final Map<String, String> mActive = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        // This never fails here, unlike Firebase Remote Config, which throws when the default
        // Firebase app has not been initialized.
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public static synchronized void setServerValues(Map<String, String> values) {
        sServerValues = values == null ? null : new HashMap<>(values);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.onMainLooper(() -> {
            synchronized (FirebaseRemoteConfig.class) {
                if (sServerValues == null) throw new IOException("No remote config server");
                mActive.clear();
                mActive.putAll(sServerValues);
                // The result is always true, even when the values match those already active;
                // Firebase Remote Config answers false when the fetched values were already
                // activated.
                return true;
            }
        });
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String v = mActive.get(key);
            return v == null ? "" : v;
        }
    }
}
