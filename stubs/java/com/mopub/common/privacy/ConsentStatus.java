// Stand-in for the MoPub SDK's ConsentStatus (outside SDK, not available here).
package com.mopub.common.privacy;

/**
 * MoPub's ConsentStatus also has POTENTIAL_WHITELIST and DNT, which this stub lacks.
 */
public enum ConsentStatus {
    UNKNOWN,
    EXPLICIT_YES,
    EXPLICIT_NO
}
