// Stand-in for the MoPub SDK's MediationSettings (outside SDK, not available here): the marker type of per-network settings.
package com.mopub.common;

public interface MediationSettings {
}
