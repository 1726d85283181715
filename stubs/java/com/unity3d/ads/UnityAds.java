// Stand-in for the Unity Ads SDK's UnityAds (outside SDK, not available here): the stand-in's version.
package com.unity3d.ads;

public class UnityAds {
    public static String getVersion() {
        // Fixed here; the real UnityAds reports the linked SDK's version.
        return "0.0.0-standin";
    }
}
