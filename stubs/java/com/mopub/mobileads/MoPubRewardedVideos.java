// Stand-in for the MoPub SDK's MoPubRewardedVideos (outside SDK, not available here): "loads" a video
// for a non-empty ad unit id and reports on the main looper. Showing puts a plain coloured
// full-screen view over the activity given to MoPub.initializeSdk; the video "plays" for
// VIDEO_LENGTH_MS, and closing it ("X") after that gives the reward, closing it before gives none.
package com.mopub.mobileads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    public static final long VIDEO_LENGTH_MS = 5000;
    public static final String REWARD_LABEL = "reward";
    public static final int REWARD_AMOUNT = 1;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sLoaded = new HashSet<>();
    private static MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty ad unit id loads here, even before MoPub.initializeSdk and with no
                // ad request; MoPub asks its ad server and can fail with no fill.
                if (adUnitId != null && !adUnitId.isEmpty()) {
                    sLoaded.add(adUnitId);
                    if (sListener != null)
                        sListener.onRewardedVideoLoadSuccess(adUnitId);
                } else if (sListener != null) {
                    sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean[] watched = {false};
        final Runnable videoEnd = new Runnable() {
            @Override
            public void run() {
                watched[0] = true;
            }
        };
        final StandInAdScreen screen = sLoaded.remove(adUnitId) ? StandInAdScreen.show(MoPub.getContext(),
                Color.rgb(160, 90, 40), new Runnable() {
                    @Override
                    public void run() {
                        if (sListener != null)
                            sListener.onRewardedVideoClicked(adUnitId);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sMainHandler.removeCallbacks(videoEnd);
                        if (sListener == null)
                            return;
                        sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), watched[0]
                                ? MoPubReward.success(REWARD_LABEL, REWARD_AMOUNT) : MoPubReward.failure());
                        sListener.onRewardedVideoClosed(adUnitId);
                    }
                }) : null;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sListener == null)
                    return;
                if (screen != null)
                    sListener.onRewardedVideoStarted(adUnitId);
                else
                    sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            }
        });
        if (screen != null)
            sMainHandler.postDelayed(videoEnd, VIDEO_LENGTH_MS);
    }
}
