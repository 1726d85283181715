// Stand-in for the MoPub SDK's SdkInitializationListener (outside SDK, not available here).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
