// Stand-in for the MoPub SDK's MoPub entry point (outside SDK, not available here): keeps the
// configuration and the consent manager, and reports the end of initialization on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static Context sContext;
    private static SdkConfiguration sConfiguration;
    private static PersonalInfoManager sPersonalInfoManager;
    private static boolean sInitialized;

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        sContext = context;
        sConfiguration = configuration;
        if (sPersonalInfoManager == null)
            sPersonalInfoManager = new PersonalInfoManager();
        // Initialization always succeeds here, with no request to MoPub's servers and no check of
        // the configuration.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                if (listener != null)
                    listener.onInitializationFinished();
            }
        });
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    /** The context given to initializeSdk, or null before it; the full-screen ads show on it. */
    public static Context getContext() {
        return sContext;
    }

    public static SdkConfiguration getSdkConfiguration() {
        return sConfiguration;
    }

    /** Null until initializeSdk has been called. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }
}
