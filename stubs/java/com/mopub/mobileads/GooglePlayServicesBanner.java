// Stand-in for the MoPub Google mediation adapter GooglePlayServicesBanner (outside SDK, not
// available here): only its mediation settings, which carry the extras (e.g. "npa") for requests.
package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesBanner {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
        private final Bundle extras;

        public GooglePlayServicesMediationSettings(Bundle extras) {
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
