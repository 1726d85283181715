/*
 * Holds one banner's views and readiness flag, schedules delayed reloads on the handler passed in,
 * and pairs pause and resume to hide the banner and stop auto-refresh, then restore both.
 */
package com.calvotor.monkeyball;

import android.os.Handler;
import android.view.View;

import com.mopub.mobileads.MoPubView;

class BannerState {

    Handler mHandler;

    Runnable mRunnableLoadAds;

    public View viewBanner;

    public MoPubView moPubView;

    public boolean isReady;

    public int type;

    boolean isAutoRefresh = false;

    public BannerState(Handler handler) {

        mHandler = handler;

        mRunnableLoadAds = new Runnable() {
            public void run() {
                if (moPubView != null) {
                    moPubView.loadAd();
                }
            }
        };
    }

    /**
     * Removing the pending runnable first collapses repeated calls into one: calls at 0 ms and
     * 1000 ms give a single loadAd at 4000 ms.
     */
    public void postDelayLoadAds() {
        mHandler.removeCallbacks(mRunnableLoadAds);
        mHandler.postDelayed(mRunnableLoadAds, 3000);
    }

    public void pauseAdsRefresh() {
        // The state is captured only while the saved value is false. A second pause, which would
        // read the view it already disabled, cannot overwrite a saved true.
        if(!isAutoRefresh) {
            isAutoRefresh = moPubView.getAutorefreshEnabled();
        }
        moPubView.setAutorefreshEnabled(false);
        moPubView.setVisibilityX(false);
    }

    public void resumeAdsRefresh() {
        moPubView.setVisibilityX(true);
        moPubView.setAutorefreshEnabled(isAutoRefresh);
    }
}
