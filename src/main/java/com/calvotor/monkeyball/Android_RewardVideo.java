/*
 * Wraps one MoPub rewarded-video ad unit. It picks the ad unit ID from the age gate result and
 * registers a single listener that turns each SDK event into an integer status for
 * SharkInterface.rewardedVideoAdsCallBack. Loads and shows run on the activity's UI thread.
 * initRewardVideo must run first: until it sets isInit, loadRewardedVideo and showRewardedVideo do
 * nothing and hasRewardedVideo returns false. The listener and hasRewardedVideo share
 * isRewardAvailable: a load success sets it, and a load failure, playback error, close or
 * completion clears it.
 */
package com.calvotor.monkeyball;

import android.os.Handler;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.calvotor.f2fextension.AgeGatePolicy;

import java.util.Set;

public class Android_RewardVideo {
    /* reward ads */
    public final static long          TIME_DELAY = 1000 * 60; // 1 minute;
    public boolean isRewardDisplay    = false;
    final static String      TAG                 = "SMB RewardVideo Ads";
    /**
     * Status codes the listener below passes to SharkInterface.rewardedVideoAdsCallBack. Both
     * failure codes are negative. END is sent when the video is closed and COMPLETED when the
     * reward is earned.
     */
    private static int REWARDEDVIDEO_FAILED = -1;
    private static int REWARDEDVIDEO_FAILED_TO_START = -2;
    private static int REWARDEDVIDEO_LOADED = 0;
    private static int REWARDEDVIDEO_STARTED = 1;
    private static int REWARDEDVIDEO_END = 2;
    private static int REWARDEDVIDEO_SHOWING_INTERRUPTED = 3;
    private static int REWARDEDVIDEO_COMPLETED = 4;
    Handler      mHandlerLoad;
    Runnable     mRunnableLoadReward;

    boolean      isInit         = false;
    boolean      isRewardAvailable = false;
    private String MoPubRewardVideoID;
    private MoPubRewardedVideoListener rewardedVideoListener;

    public void onDestroy() {

    }

    public void onStop() {

    }

    public void initRewardVideo() {
        MoPubRewardVideoID = AdvertisementManager.mActivity.getResources().getString(R.string.MOPUB_REWARDED_VIDEO_ID);
        // The regular ID read just above is replaced by the COPPA ID when
        // AgeGatePolicy.isEnoughtAge() is false, so users who fail the age gate get a different ad
        // unit.
        if(!AgeGatePolicy.isEnoughtAge()){
            MoPubRewardVideoID = AdvertisementManager.mActivity.getResources().getString(R.string.MOPUB_REWARDED_VIDEO_COPPA_ID);
        }

        // Must be set before loadRewardedVideo below, which returns without loading while isInit
        // is false.
        isInit = true;
        MoPubLog.d("MoPubRewardVideoID" + " ADS ID:" + MoPubRewardVideoID);
        mHandlerLoad = new Handler();
        // Cleared on every init. After this, only the load-success callback or a refresh in
        // hasRewardedVideo can set it true again.
        isRewardAvailable = false;
        //Init Mopub Video
        MoPubRewardedVideos.initializeRewardedVideo(AdvertisementManager.mActivity);

        // The listener is registered before the first load so that the success or failure of that
        // load reaches SharkInterface.
        addListener();
        loadRewardedVideo();

    }

    /**
     * Builds one listener for all rewarded-video events and installs it through
     * MoPub.setRewardedVideoListener. Each callback logs, forwards its status code to
     * SharkInterface, and updates isRewardAvailable where the event changes whether a video is
     * ready.
     */
    void addListener() {
                rewardedVideoListener = new MoPubRewardedVideoListener() {
                    /**
                     * Called when a rewarded video for the given ad unit id has loaded successfully.
                     */
                    @Override
                    public void onRewardedVideoLoadSuccess(String adUnitId) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoLoadSuccess:"+adUnitId);
                        SharkInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_LOADED);
                        isRewardAvailable = true;
                    }

                    /**
                     * Called when a rewarded video for the given ad unit id has failed to load.
                     */
                    @Override
                    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoLoadFailure:"+adUnitId + " -errorCode "+errorCode);
                        SharkInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED);
                        isRewardAvailable = false;
                    }

                    /**
                     * Called when a rewarded video has started for the given rewarded ad unit id.
                     */
                    @Override
                    public void onRewardedVideoStarted(String adUnitId) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoStarted:"+adUnitId);
                        SharkInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_STARTED);
                    }

                    /**
                     * Called when a rewarded video for the given ad unit id has failed when attempting to play back.
                     */
                    @Override
                    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoPlaybackError:"+adUnitId + " -errorCode "+errorCode);
                        SharkInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED_TO_START);
                        isRewardAvailable = false;
                    }

                    /**
                     * Called when a rewarded video for the given ad unit id is closed.
                     */
                    @Override
                    public void onRewardedVideoClosed(String adUnitId) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoClosed:"+adUnitId);
                        SharkInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_END);
                        // Nothing in this class starts a new load after a close or completion, so
                        // another video becomes available only after the caller calls
                        // loadRewardedVideo again.
                        isRewardAvailable = false;
                    }

                    /**
                     * Called when a rewarded video is completed and the user should be rewarded.
                     */
                    @Override
                    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoCompleted:"+adUnitIds + " -reward "+reward.toString());
                        SharkInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_COMPLETED);
                        isRewardAvailable = false;
                    }

                    @Override
                    public void onRewardedVideoClicked(String adUnitId) {
                        MoPubLog.d("MoPubRewardVideoID" + " onRewardedVideoClicked");
                    }
                };

                MoPub.setRewardedVideoListener(rewardedVideoListener);

    }

    /**
     * Requests a load for the selected ad unit on the UI thread. The result arrives later through
     * onRewardedVideoLoadSuccess or onRewardedVideoLoadFailure, not from this method.
     */
    public void loadRewardedVideo() {
        if(isInit) {
            MoPubLog.d("MoPubRewardVideoID" + ":loadRewardedVideo");
            AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideos.loadRewardedVideo(MoPubRewardVideoID);
                }
            });
        }
    }

    /**
     * Does not consult isRewardAvailable. The outcome is reported through the listener's started,
     * playback-error, closed and completed callbacks.
     */
    public void showRewardedVideo() {
        if(isInit) {
            MoPubLog.d("MoPubRewardVideoID" + ":showRewardedVideo");
            AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideos.showRewardedVideo(MoPubRewardVideoID);
                }
            });
        }
    }

    /**
     * Returns false before init; otherwise it asks the SDK again on the UI thread. On the UI
     * thread, runOnUiThread runs the check at once and the fresh answer is returned. From another
     * thread the check is only queued, so this call returns the value held before it and the
     * refreshed value shows on the next call.
     */
    public boolean hasRewardedVideo() {
        if(!isInit) {
            return false;
        }
        MoPubLog.d("MoPubRewardVideoID" + ":hasRewardedVideo");
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRewardAvailable =  MoPubRewardedVideos.hasRewardedVideo(MoPubRewardVideoID);
            }
        });
        return isRewardAvailable;
    }
}
