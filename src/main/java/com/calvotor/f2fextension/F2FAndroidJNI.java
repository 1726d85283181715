/*
 * Declares the native entry points. The static block loads the library when the class is first
 * used, before any of these can be called.
 */
package com.calvotor.f2fextension;

/**
 * Calls into the native engine for the Play services side: sign-in state, remote config values
 * and the engine's localised strings.
 */
public class F2FAndroidJNI {
    static {
        // Same library as SharkWrapper's; a second load in the same class loader does nothing.
        System.loadLibrary("smb2");
    }

    public static native void jni_callback_SEGA_State(int state);
    public static native void onReceiveInfoIAUConfig(String key, String value);
    public static native void onReceiveInfoIAUJSONConfig(boolean fromServer, String json);
    public static native boolean useFirebaseFeature();
    public static native String GETSTR(int id);
}
