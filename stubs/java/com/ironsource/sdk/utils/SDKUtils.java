// Stand-in for the IronSource SDK's SDKUtils (outside SDK, not available here): the stand-in's version.
package com.ironsource.sdk.utils;

public class SDKUtils {
    public static String getSDKVersion() {
        return "0.0.0-standin";
    }
}
