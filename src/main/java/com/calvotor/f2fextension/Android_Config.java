/*
 * Each create starts its own fetch-and-activate on the shared Remote Config instance, so creating
 * twice calls the callback twice over. Results arrive only after the task completes, never during
 * create.
 */
package com.calvotor.f2fextension;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Firebase Remote Config: fetches and activates once, then hands each in-app-update key that has a
 * value to the callback. A failed fetch, or no value at all, is reported by onFailed so the caller
 * uses its defaults.
 */
public class Android_Config {
    private static final String TAG = "Android_Config";
    /**
     * The keys are checked in this order, and each key with a non-empty value gets its own
     * onSucceed call.
     */
    private static final String[] KEYS = {"in_app_update", "new_in_app_update"};

    public interface Android_Config_Callback {
        void onSucceed(String key, Object value);

        void onFailed();
    }

    public static Android_Config create(Android_Config_Callback callback) {
        return new Android_Config(callback);
    }

    private Android_Config(final Android_Config_Callback callback) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (!task.isSuccessful()) {
                    Log.e(TAG, "fetchAndActivate failed : " + task.getException());
                    callback.onFailed();
                    return;
                }
                // Example: an empty in_app_update and a set new_in_app_update give one onSucceed
                // for new_in_app_update and no onFailed. With both empty, there is a single
                // onFailed.
                boolean found = false;
                for (String key : KEYS) {
                    String value = config.getString(key);
                    if (value.isEmpty()) continue;
                    found = true;
                    // The value passed here is always a String, although the callback takes
                    // Object.
                    callback.onSucceed(key, value);
                }
                if (!found) callback.onFailed();
            }
        });
    }
}
