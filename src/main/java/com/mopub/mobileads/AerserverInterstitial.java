/*
 * Adapts an AerServ interstitial to MoPub's custom-event interface. MoPub calls loadInterstitial
 * with server extras, the adapter builds an AerServ interstitial for the placement with itself as
 * event listener, and onAerServEvent forwards AerServ events to the stored MoPub listener.
 * showInterstitial relies on the object created during a successful load, and onInvalidate kills
 * it and drops the reference.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;

import java.util.List;
import java.util.Map;

public class AerserverInterstitial extends CustomEventInterstitial implements AerServEventListener {
    static final String LOG_TAG = "Mopub Aerserv";
    static final String PLACEMENT_ID_KEY = "placement_id";
    private AerServInterstitial mAerservInterstitial;
    CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;

    @Override // com.mopub.mobileads.CustomEventInterstitial
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before validation so both the configuration-error path and later AerServ events
        // can reach MoPub.
        this.mInterstitialListener = customEventInterstitialListener;
        if (serverExtrasAreValid(serverExtras)) {
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            Log.d(LOG_TAG, "loadInterstitial:" + placementId);
            // The load result arrives later through onAerServEvent, because this adapter is
            // registered on the config as the listener.
            this.mAerservInterstitial = new AerServInterstitial(new AerServConfig(context, placementId).setEventListener(this));
            return;
        }
        // A missing or empty placement id is reported as a configuration error, and no AerServ
        // object is built.
        this.mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }

    @Override // com.mopub.mobileads.CustomEventInterstitial
    protected void showInterstitial() {
        Log.d(LOG_TAG, "showInterstitial");
        this.mAerservInterstitial.show();
    }

    @Override // com.mopub.mobileads.CustomEventInterstitial
    protected void onInvalidate() {
        Log.d(LOG_TAG, "onInvalidate");
        if (this.mAerservInterstitial != null) {
            this.mAerservInterstitial.kill();
            this.mAerservInterstitial = null;
        }
    }

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // Valid means the placement key is present with a non-empty value; any such string is
        // accepted.
        return placementId != null && placementId.length() > 0;
    }

    @Override // com.aerserv.sdk.AerServEventListener
    public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
        // Load and failure events check for a listener first, while the click, dismiss and
        // impression cases call it directly.
        switch (aerServEvent) {
            case AD_LOADED:
                Log.d(LOG_TAG, "AerServ interstitial ad loaded successfully.");
                if (this.mInterstitialListener != null) {
                    this.mInterstitialListener.onInterstitialLoaded();
                    break;
                }
                break;
            case AD_FAILED:
                Log.d(LOG_TAG, "AerServ interstitial ad failed to load.");
                if (this.mInterstitialListener != null) {
                    // Every AerServ load failure is reported to MoPub as no fill, whatever its
                    // cause.
                    this.mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    break;
                }
                break;
            case AD_CLICKED:
                this.mInterstitialListener.onInterstitialClicked();
                break;
            case AD_DISMISSED:
                this.mInterstitialListener.onInterstitialDismissed();
                break;
            // AerServ's impression event is reported to MoPub as the ad being shown.
            case AD_IMPRESSION:
                this.mInterstitialListener.onInterstitialShown();
                break;
        }
        // Every event is logged here, including types with no matching case, which are otherwise
        // ignored.
        Log.d(LOG_TAG, "onAerServEvent:" + aerServEvent.toString());
    }
}
