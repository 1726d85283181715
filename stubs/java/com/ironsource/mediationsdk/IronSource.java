// Stand-in for the IronSource SDK's IronSource entry point (outside SDK, not available here): after
// init with a non-empty app key, loadRewardedVideo "loads" a video and reports on the main looper.
// Showing puts a plain coloured full-screen view over the activity given to init; the video "plays"
// for VIDEO_LENGTH_MS, and closing it ("X") after that gives the reward, closing it before gives none.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.mopub.mobileads.StandInAdScreen;

public class IronSource {
    public static final long VIDEO_LENGTH_MS = 5000;
    public static final Placement DEFAULT_PLACEMENT = new Placement("DefaultRewardedVideo", "reward", 1);
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NO_VIDEO = 2;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Activity sActivity;
    private static String sAppKey = "";
    private static RewardedVideoManualListener sListener;
    private static boolean sAvailable;

    public static void init(Activity activity, String appKey) {
        sActivity = activity;
        sAppKey = appKey == null ? "" : appKey;
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty app key counts as valid here, with no request to IronSource's
                // servers.
                if (!sAppKey.isEmpty())
                    sAvailable = true;
                if (sListener == null)
                    return;
                if (sAvailable)
                    sListener.onRewardedVideoAdReady();
                else
                    sListener.onRewardedVideoAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "init with an app key first"));
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    public static void showRewardedVideo() {
        final boolean[] watched = {false};
        final Runnable videoEnd = new Runnable() {
            @Override
            public void run() {
                watched[0] = true;
            }
        };
        final StandInAdScreen screen = sAvailable ? StandInAdScreen.show(sActivity, Color.rgb(40, 160, 90),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sMainHandler.removeCallbacks(videoEnd);
                        if (sListener == null)
                            return;
                        if (watched[0])
                            sListener.onRewardedVideoAdRewarded(DEFAULT_PLACEMENT);
                        sListener.onRewardedVideoAdClosed();
                    }
                }) : null;
        sAvailable = false;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sListener == null)
                    return;
                if (screen != null)
                    sListener.onRewardedVideoAdOpened();
                else
                    sListener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_VIDEO, "no video loaded"));
            }
        });
        if (screen != null)
            sMainHandler.postDelayed(videoEnd, VIDEO_LENGTH_MS);
    }
}
