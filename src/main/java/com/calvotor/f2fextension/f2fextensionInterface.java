/*
 * Declares the JNI bridge between the Java ad code and the native smb2 engine. The void methods
 * push ad, reward, grid and consent state into the engine. The value-returning methods ask the
 * engine about consent, the banner size, scale and layout for a type, and whether an interstitial
 * id should not be loaded. Every method is static native, so the library must be loaded before the
 * first call, which the static block does.
 */
package com.calvotor.f2fextension;

/**
 * Calls into the native engine for the ads stack: state callbacks and the engine's answers about
 * consent, banner sizes and interstitial ids.
 */
public class f2fextensionInterface {
    static {
        // The engine is the same library SharkWrapper loads; loading it again in the same class
        // loader does nothing, so whichever class is used first binds the natives.
        System.loadLibrary("smb2");
    }

    /**
     * Each callback passes only plain numbers and a label, so the Java side holds no ad state for
     * these calls.
     */
    public static native void callbackBannerState(int type, int state);
    public static native void callbackShowBannerAds(int type, int percent);
    public static native void callbackInterstitialAds(int type, int state);
    public static native void rewardedVideoAdsCallBack(int state, float amount, String label);
    public static native void CallbackGridAds(int state);
    public static native void checkConsentGDPR(int state);

    /**
     * These queries return whatever the engine decides, so the Java callers keep no copy of the
     * rules.
     */
    public static native boolean isConsentCountry();
    public static native boolean isEnoughtAge();
    public static native boolean isNotLoadIntsId(int type);
    public static native int getSizeBannerType(int type);
    public static native float getScaleBannerType(int type);
    public static native int[] getBannerInfo(int type);
}
