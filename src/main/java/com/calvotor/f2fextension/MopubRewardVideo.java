/*
 * Wraps the MoPub rewarded video SDK behind the Android_RewardVideo interface. initRewardVideo
 * picks an ad unit ID, registers one listener and starts a load. After that, load, show and
 * availability calls are posted to the UI thread of Android_Ads.mActivity. Listener callbacks
 * forward each ad event to f2fextensionInterface and keep isRewardAvailable in step with load,
 * playback and close events. loadRewardedVideo, showRewardedVideo and hasRewardedVideo do nothing
 * until init has found a non-empty ID.
 */
package com.calvotor.f2fextension;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MopubRewardVideo implements Android_RewardVideo{
	final static String TAG = "Mopub RewardVideo Ads";
	boolean isInit=false;
	private String MoPubRewardVideoID;
    boolean isRewardAvailable=false;

	/**
	 * Chooses among four IDs: tablet or phone, each with a _COPPA variant used when the age gate
	 * says the user is not old enough. For example, a phone with an underage user gets
	 * ID_MOPUB_PHONE_REWARD_VIDEO_COPPA.
	 */
	String getAdsId(boolean isTablet){
		if (isTablet) {
			if(!Android_AgeGate.isEnoughtAge()){
				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO_COPPA);
			}
			return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO);
		}
		if(!Android_AgeGate.isEnoughtAge()){
			return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA);
		}
		return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO);
	}

	/**
	 * The lifecycle hooks are empty, so no pause, resume or destroy events are passed to the SDK
	 * from here.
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
		MoPubRewardVideoID = getAdsId(Android_Utils.isTablet());
		// An empty ID leaves isInit false, so the other ad calls stay no-ops; calling init again
		// repeats the lookup.
		if(MoPubRewardVideoID.isEmpty()){
			MoPubLog.d("Reward video have ID zero");
			return false;
		}
		MoPubLog.d("MoPubRewardVideoID ADS ID:" + MoPubRewardVideoID);
		isInit = true;

        isRewardAvailable=false;

		// The listener is set before the first load is requested, so that load's result reaches
		// it.
		addListener();
		loadRewardedVideo();
		return true;
	}

	/**
	 * Registered globally through MoPubRewardedVideos.setRewardedVideoListener, so each init
	 * replaces the previous listener.
	 */
	private MoPubRewardedVideoListener rewardedVideoListener;
	void addListener(){
		rewardedVideoListener = new MoPubRewardedVideoListener() {
			@Override
			public void onRewardedVideoLoadSuccess(String adUnitId) {
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoLoadSuccess:"+adUnitId);
				// The flag is set after the callback returns, so a hasRewardedVideo call made
				// inside the callback still sees the old value.
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_LOADED,0,"");
                isRewardAvailable=true;
			}

			@Override
			public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoLoadFailure:"+adUnitId+" -errorCode "+errorCode);
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED,0,"");
                isRewardAvailable=false;
			}

			@Override
			public void onRewardedVideoStarted(String adUnitId) {
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoStarted:"+adUnitId);
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_STARTED,0,"");
			}

			@Override
			public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoPlaybackError:"+adUnitId+" -errorCode "+errorCode);
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED_TO_START,0,"");
                isRewardAvailable=false;
			}

			@Override
			public void onRewardedVideoClosed(String adUnitId) {
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoClosed:"+adUnitId);
				f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_END,0,"");
                isRewardAvailable=false;
			}

			@Override
			public void onRewardedVideoCompleted(Set rewardedCurrencies, MoPubReward reward) {
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoCompleted:"+rewardedCurrencies+" -reward "+reward);
				if(reward != null && reward.isSuccessful()){
					f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_COMPLETED,reward.getAmount(),reward.getLabel());
				}else{
					f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_SHOWING_INTERRUPTED,0,"");
				}
                isRewardAvailable=false;		
			}

			@Override
			public void onRewardedVideoClicked(String adUnitId) {
				// Clicks are only logged and are not forwarded.
				MoPubLog.d("MoPubRewardVideoID onRewardedVideoClicked");
			}
		};
		MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
	}

	@Override
	public void loadRewardedVideo(){
		if(!isInit)	return;
		MoPubLog.d("MoPubRewardVideoID:loadRewardedVideo");
		// The SDK call is posted to the UI thread, so this method returns before the load has
		// begun.
		Android_Ads.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				MoPubRewardedVideos.loadRewardedVideo(MoPubRewardVideoID);
			}
		});	
	}

	@Override
	public void showRewardedVideo(){
		if(!isInit)	return;
		MoPubLog.d("MoPubRewardVideoID:showRewardedVideo");
		Android_Ads.mActivity.runOnUiThread(new Runnable() {
			public void run() {  
		  		MoPubRewardedVideos.showRewardedVideo(MoPubRewardVideoID);
			}
		});
	}

	// The availability is refreshed on the UI thread; this returns the last known value.
	@Override
	public boolean hasRewardedVideo(){
		if(!isInit) return false;
		MoPubLog.d("MoPubRewardVideoID:hasRewardedVideo");
		Android_Ads.mActivity.runOnUiThread(new Runnable() {
			public void run() {  
		  		isRewardAvailable = MoPubRewardedVideos.hasRewardedVideo(MoPubRewardVideoID);
			}
		});
		// Right after init this stays false until a load success callback or an earlier posted
		// check has run.
		return isRewardAvailable;		
	}

}
