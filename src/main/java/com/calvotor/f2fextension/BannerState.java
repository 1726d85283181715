/*
 * Holds one banner's MoPubView and its refresh bookkeeping: delayed reloads through a shared
 * Handler, and pausing and restoring autorefresh.
 */
package com.calvotor.f2fextension;

import android.os.Handler;
import android.view.View;

import com.mopub.mobileads.MoPubView;

class BannerState {
    public MoPubView moPubView;

    //Handle auto refresh banner on background
    boolean isAutoRefresh;
    Runnable mRunnableLoadAds;
    Handler mHandler;

    public View viewBanner;
    public int type;
    public boolean isReady;

    public BannerState(Handler handler)
    {
        isAutoRefresh = false;
        mHandler = handler;
        mRunnableLoadAds = new Runnable() {
            public void run() {

                // A reload that fires before a view is attached does nothing.
                if (moPubView != null) {
                    moPubView.loadAd();
                    Android_Analytic.trackAdRequest(Android_Analytic.EAdType.banner_ads);
                }
            }
        };
    }

    public void postDelayLoadAds(){
        // Removing before posting leaves one pending load, 3 s after the latest call.
        mHandler.removeCallbacks(mRunnableLoadAds);
        mHandler.postDelayed(mRunnableLoadAds, 3000L);
    }

    public void pauseAdsRefresh(){
        // The setting is saved only while the flag is false, so a second pause cannot overwrite a
        // saved true with the false set below.
        if (!isAutoRefresh)
        {
            isAutoRefresh = moPubView.getAutorefreshEnabled();
        }

        moPubView.setAutorefreshEnabled(false);
    }

    public void resumeAdsRefresh(){
        moPubView.setAutorefreshEnabled(isAutoRefresh);
    }
}
