/*
 * Rewarded video through IronSource in manual-load mode. initRewardVideo reads the app key,
 * installs one listener and starts the first load. The listener turns each SDK event into a
 * rewardedVideoAdsCallBack code and keeps two flags: whether a video is ready and whether the
 * current one paid out. Load and show are posted to the UI thread of Android_Ads.mActivity, so
 * they return before the SDK acts.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

/**
 * Reward video on IronSource, reporting the same codes as MopubRewardVideo. IronSource is started
 * with the app id as its app key.
 */
public class IronSourceRewardVideo implements Android_RewardVideo{
	final static String TAG = "IronSource RewardVideo Ads";
	/**
	 * False until a non-empty key is read; every other method checks it first.
	 */
	boolean isInit=false;
	private String IronSourceAppKey;
	/**
	 * Cached readiness: set by the ready and failure callbacks and refreshed by hasRewardedVideo.
	 */
	boolean isRewardAvailable=false;
	// Set when the current video gave its reward, so the close can tell a full view from an
	// interrupted one.
	boolean isRewarded=false;

	/**
	 * The lifecycle hooks do nothing for this network.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean initRewardVideo(Activity activity) {
		// An empty key leaves isInit false, so load, show and hasRewardedVideo all do nothing.
		IronSourceAppKey = Android_Utils.ADS_ID(ADS_ID.ID_APP);
		if(IronSourceAppKey.isEmpty()){
			Log.d(TAG, "Reward video have app key empty");
			return false;
		}
		Log.d(TAG, "IronSource app key:" + IronSourceAppKey);
		isInit = true;
		// Starts as not ready until the SDK reports a finished load.
		isRewardAvailable=false;

		// The listener is registered before the first load so the load result reaches it.
		addListener();
		IronSource.init(activity, IronSourceAppKey);
		loadRewardedVideo();
		return true;
	}

	void addListener(){
		IronSource.setManualLoadRewardedVideo(new RewardedVideoManualListener() {
			@Override
			public void onRewardedVideoAdReady() {
				Log.d(TAG, "onRewardedVideoAdReady");
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_LOADED,0,"");
				isRewardAvailable=true;
			}

			@Override
			public void onRewardedVideoAdLoadFailed(IronSourceError error) {
				Log.d(TAG, "onRewardedVideoAdLoadFailed:" + error);
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED,0,"");
				isRewardAvailable=false;
			}

			@Override
			public void onRewardedVideoAdOpened() {
				Log.d(TAG, "onRewardedVideoAdOpened");
				// Reset on open, so a reward from an earlier video cannot count for this one.
				isRewarded=false;
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_STARTED,0,"");
			}

			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError error) {
				Log.d(TAG, "onRewardedVideoAdShowFailed:" + error);
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED_TO_START,0,"");
				isRewardAvailable=false;
			}

			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				Log.d(TAG, "onRewardedVideoAdRewarded:" + placement);
				isRewarded=true;
				// The reward amount and name come from the placement and reach the engine with the
				// completed code.
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_COMPLETED,placement.getRewardAmount(),placement.getRewardName());
			}

			@Override
			public void onRewardedVideoAdClosed() {
				Log.d(TAG, "onRewardedVideoAdClosed");
				// Closed without a reward: reported as interrupted before the end code.
				if(!isRewarded){
					f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_SHOWING_INTERRUPTED,0,"");
				}
				// Example order for a full view: STARTED, COMPLETED, END. For an early close:
				// STARTED, SHOWING_INTERRUPTED, END.
				isRewarded=false;
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_END,0,"");
				// A closed video is not ready again until a new load reports ready.
				isRewardAvailable=false;
			}
		});
	}

	@Override
	public void loadRewardedVideo(){
		if(!isInit)	return;
		Log.d(TAG, "loadRewardedVideo");
		// Returns before loading finishes; the outcome arrives through the listener.
		Android_Ads.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				IronSource.loadRewardedVideo();
			}
		});
	}

	@Override
	public void showRewardedVideo(){
		if(!isInit)	return;
		Log.d(TAG, "showRewardedVideo");
		Android_Ads.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				IronSource.showRewardedVideo();
			}
		});
	}

	@Override
	public boolean hasRewardedVideo(){
		if(!isInit) return false;
		// Asks the SDK each time and overwrites the cached flag, so the answer does not depend on
		// callbacks having arrived.
		isRewardAvailable = IronSource.isRewardedVideoAvailable();
		return isRewardAvailable;
	}

}
