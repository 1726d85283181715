// Stand-in for the MoPub SDK's MoPubInterstitial (outside SDK, not available here): "loads" an ad when
// its ad unit id is not empty and reports to its listener on the main looper; show puts a plain
// coloured full-screen view over the activity (see StandInAdScreen) until the user closes it.
package com.mopub.mobileads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private Map<String, Object> localExtras = new HashMap<>();
    private boolean ready;
    private boolean destroyed;
    private StandInAdScreen screen;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> extras) {
        localExtras = extras != null ? new HashMap<>(extras) : new HashMap<String, Object>();
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    public void load() {
        if (destroyed)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                // Any non-empty ad unit id loads here, with no ad request; MoPub asks its ad
                // server and can fail with NETWORK_NO_FILL and other codes.
                if (adUnitId != null && !adUnitId.isEmpty()) {
                    ready = true;
                    if (listener != null)
                        listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else if (listener != null) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    /** Drops the loaded ad, if any, and loads again. */
    public void forceRefresh() {
        ready = false;
        load();
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** Shows the loaded ad; false when none is loaded. The ad is used up by showing it. */
    public boolean show() {
        if (!isReady())
            return false;
        ready = false;
        screen = StandInAdScreen.show(activity, Color.rgb(40, 90, 160), new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialClicked(MoPubInterstitial.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                screen = null;
                if (listener != null)
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        if (screen == null)
            return false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialShown(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        if (screen != null) {
            screen.close();
            screen = null;
        }
    }
}
