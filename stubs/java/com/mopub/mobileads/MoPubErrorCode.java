// Stand-in for the MoPub SDK's MoPubErrorCode (outside SDK, not available here): the errors the
// stand-ins report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR,
    VIDEO_NOT_AVAILABLE
}
