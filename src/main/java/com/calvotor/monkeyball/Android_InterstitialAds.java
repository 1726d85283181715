/*
 * Drives two MoPub interstitials, a regular one and a cross-promotion one, choosing COPPA ad unit
 * ids when AgeGatePolicy reports an under-age user. initInterstitial must run before any reload or
 * show, because it creates the regular ad and mHandlerLoad. This object is the listener for both
 * ads and forwards events to SharkInterface as codes -1 to 3. A failure of the regular ad
 * schedules a reload after TIME_REFRESH and a dismissal reloads it at once, while the
 * cross-promotion ad is only re-requested through forceRefresh when it is shown while unready.
 */
package com.calvotor.monkeyball;

import android.os.Handler;
import android.util.Log;

import com.inneractive.api.ads.sdk.external.InneractiveAdManager;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.calvotor.f2fextension.AgeGatePolicy;

public class Android_InterstitialAds implements MoPubInterstitial.InterstitialAdListener {
	final static String TAG = "SMB Interstitial Ads";
		
	/**
	 * Types passed to showMoPubInterstitial; only XPROMOTION selects the cross-promotion ad, and
	 * every other value uses the regular one.
	 */
	public static int MOPUB_INTERSTITIAL_GAME_SELECT = 0;
	public static int MOPUB_INTERSTITIAL_LEVEL_UP = 1;	
	public static int MOPUB_INTERSTITIAL_RESUME = 2;	
	public static int MOPUB_INTERSTITIAL_XPROMOTION = 3;	
	
	static int currentIntersType = -1;
	 
	//Submitted event types:
	 private static int INTERS_FAILED = -1;
	 /**
	  * Event codes sent through callbackInterstitialAds, alongside INTERS_FAILED, which is -1.
	  */
	 private static int INTERS_LOADED = 0;
	 private static int INTERS_SHOWN = 1;
	 private static int INTERS_CLICKED = 2;
	 private static int INTERS_DISMISSED = 3; 
	 
	 /**
	  * Delay in ms before a failed regular interstitial is reloaded.
	  */
	 static final int TIME_REFRESH = 10 * 1000;
	
	Handler mHandlerLoad;
	Runnable mRunnableLoadInters;
	
	private MoPubInterstitial mMoPubInterstitial	= null;
	private MoPubInterstitial mMoPubXPromotion	= null;
	
	public boolean isInterstitialDisplay = false;	
	
	public void initInterstitial() {		
		String MoPubIntersID = AdvertisementManager.mActivity.getResources().getString(R.string.MOPUB_INTERS_ID);
		if (!AgeGatePolicy.isEnoughtAge()) {
			MoPubIntersID = AdvertisementManager.mActivity.getResources().getString(R.string.MOPUB_INTERS_COPPA_ID);
		}
		
		MoPubLog.d("MoPubIntersID ADS ID:" + MoPubIntersID);
		mMoPubInterstitial = new MoPubInterstitial(AdvertisementManager.mActivity, MoPubIntersID);
		mMoPubInterstitial.setInterstitialAdListener(this);
		
		// Make sure we load the ad
		Log.d("Mopub", "init MoPubInterstitial");
		mMoPubInterstitial.load();
		AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);
		
		mHandlerLoad = new Handler();
		
		// Reloads the regular interstitial and records the request.
		mRunnableLoadInters = new Runnable(){
			@Override
			public void run() {
				mMoPubInterstitial.load();	
				AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);
			}			
		 };		
	}
	
	/**
	 * Clears every pending message first so at most one reload is queued; it then loads now or
	 * after TIME_REFRESH.
	 */
	void postLoadInters(final boolean immediate, final MoPubInterstitial inters) {		
		mHandlerLoad.removeCallbacksAndMessages(null);
		if(immediate) {
			loadInters(inters);			
		}else {
			mHandlerLoad.postDelayed(new Runnable(){
				@Override
				public void run() {
					loadInters(inters);
				}			
			 }, TIME_REFRESH);
		}
	}
	
	void loadInters(final MoPubInterstitial inters) {
		inters.load();
		AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);
	}
	
	/**
	 * The null check lets onStop and onDestroy run before initInterstitial.
	 */
	void stopLoadInters() {
		if(mHandlerLoad != null)
			mHandlerLoad.removeCallbacksAndMessages(null);
	}
			
	public void initInterstitialXPromotion() {		
		String MopubXPromotionID;
		if (!AgeGatePolicy.isEnoughtAge()){
			MopubXPromotionID = AdvertisementManager.mActivity.getResources().getString(R.string.MOPUB_XPROMOTION_COPPA_ID);
		} else {
			MopubXPromotionID = AdvertisementManager.mActivity.getResources().getString(R.string.MOPUB_XPROMOTION_ID);
		}
		
		mMoPubXPromotion = new MoPubInterstitial(AdvertisementManager.mActivity,MopubXPromotionID);
		mMoPubXPromotion.setInterstitialAdListener(this);
		
		// Make sure we load the ad
		Log.d("Mopub", "init MoPubPrestitial MoPubXPromotion");
		mMoPubXPromotion.load();
		AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);
	}
	
	/**
	 * Runs on the UI thread. An unready ad is sent forceRefresh instead of being shown, and
	 * isInterstitialDisplay is set only when show is called.
	 */
	public void showMoPubInterstitial(int type) {
		MoPubLog.d("showMoPubInterstitial");
		
		if (type == MOPUB_INTERSTITIAL_XPROMOTION) {
			AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MoPubLog.d("showMoPubInterstitial XPROMOTION Launch");
					if(mMoPubXPromotion != null) {
						if (mMoPubXPromotion.isReady()) {
							mMoPubXPromotion.show();
							isInterstitialDisplay = true;
						} else {
							mMoPubXPromotion.forceRefresh();
						}								
					}		
				}
			});	
		} else {
			AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MoPubLog.d("showMoPubInterstitial LEVEL_UP Launch");
					if(mMoPubInterstitial != null) {
						if (mMoPubInterstitial.isReady()) {
							mMoPubInterstitial.show();
							isInterstitialDisplay = true;
						} else {
							mMoPubInterstitial.forceRefresh();
						}
					}
					
					// Sends a failure when the flag is still false after the attempt, for example
					// when the ad was unready or not created; a flag left true by an earlier
					// display suppresses it.
					if (!isInterstitialDisplay) {
						SharkInterface.callbackInterstitialAds(INTERS_FAILED);
					}
				}
			});	
		}		
	}
	
	public void onDestroy() {
		stopLoadInters();
		InneractiveAdManager.destroy();
		
		if (mMoPubInterstitial != null)
			mMoPubInterstitial.destroy();
		if (mMoPubXPromotion != null) 
			mMoPubXPromotion.destroy();
	}
	
	public void onStop() {
		stopLoadInters();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.d("Mopub", "onInterstitialLoaded");
		SharkInterface.callbackInterstitialAds(INTERS_LOADED);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		Log.d("Mopub", "onInterstitialFailed." + errorCode.toString());
		SharkInterface.callbackInterstitialAds(INTERS_FAILED);
		// Cross-promotion failures are reported but not retried; the regular ad is reloaded after
		// TIME_REFRESH.
		if(interstitial != mMoPubXPromotion) {
			postLoadInters(false, interstitial);
			isInterstitialDisplay = false;
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		Log.d("Mopub", "onInterstitialShown.");
		AnalyticManager.trackAdImpression(AnalyticManager.EAdType.interstitial);
		isInterstitialDisplay = true;
		SharkInterface.callbackInterstitialAds(INTERS_SHOWN);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		Log.d("Mopub", "onInterstitialClicked.");
		AnalyticManager.trackAdClick(AnalyticManager.EAdType.interstitial);
		SharkInterface.callbackInterstitialAds(INTERS_CLICKED);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		Log.d("Mopub", "onInterstitialDismissed.");		
		isInterstitialDisplay = false;
		
		SharkInterface.callbackInterstitialAds(INTERS_DISMISSED);
		// Reloading the regular ad right after dismissal lets the next show find it ready.
		if(interstitial != mMoPubXPromotion)
			postLoadInters(true, interstitial);
	}
}
