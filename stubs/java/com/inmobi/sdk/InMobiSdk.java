// Stand-in for the InMobi SDK's InMobiSdk (outside SDK, not available here): the stand-in's version.
package com.inmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "0.0.0-standin";
    }
}
