// Stand-in for the MoPub SDK's SdkConfiguration (outside SDK, not available here): the ad unit id
// used to start the SDK and the mediation settings handed to it.
package com.mopub.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SdkConfiguration {
    private final String adUnitId;
    private final List<MediationSettings> mediationSettings;

    private SdkConfiguration(String adUnitId, List<MediationSettings> mediationSettings) {
        this.adUnitId = adUnitId;
        this.mediationSettings = mediationSettings;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List<MediationSettings> getMediationSettings() {
        return mediationSettings;
    }

    public static class Builder {
        private final String adUnitId;
        private List<MediationSettings> mediationSettings = Collections.emptyList();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withMediationSettings(MediationSettings... settings) {
            mediationSettings = Collections.unmodifiableList(Arrays.asList(settings));
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, mediationSettings);
        }
    }
}
