/*
 * Declares the contract for a rewarded-video provider: setup with an Activity, loading, an
 * availability check, showing, and forwarding of Activity lifecycle events, plus integer status
 * codes.
 */
package com.calvotor.f2fextension;

import android.app.Activity;

public abstract interface Android_RewardVideo {

    /**
     * Failure codes are negative, while the loaded, progress and completion states run from zero
     * upward.
     */
    public static final int REWARDEDVIDEO_FAILED = -1;
    public static final int REWARDEDVIDEO_FAILED_TO_START = -2;
    public static final int REWARDEDVIDEO_INIT_FAILED = -3;
    public static final int REWARDEDVIDEO_LOADED = 0;
    public static final int REWARDEDVIDEO_STARTED = 1;
    public static final int REWARDEDVIDEO_END = 2;
    public static final int REWARDEDVIDEO_SHOWING_INTERRUPTED = 3;
    public static final int REWARDEDVIDEO_COMPLETED = 4;
    public static final int REWARDEDVIDEO_WAITING = 5;
    public static final int REWARDEDVIDEO_LOADING = 6;

    public abstract boolean initRewardVideo(Activity activity);

    public abstract boolean hasRewardedVideo();

    public abstract void loadRewardedVideo();

    public abstract void showRewardedVideo();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();
}
