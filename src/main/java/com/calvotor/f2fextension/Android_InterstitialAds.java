/*
 * Loads, shows and reloads MoPub interstitials, one per type index from 0 to NUMBER_INTERS - 1,
 * plus a separate cross-promotion ad. Each ad stores its type index in its local extras, so every
 * listener callback can map back to the type, report it through
 * f2fextensionInterface.callbackInterstitialAds and update the static interstitalStates array.
 * initInterstitial has to run before the show and reload methods, because it creates the ad array
 * and the reload handler; initInterstitialXPromotion creates the cross-promotion ad on its own. A
 * failed load is retried after TIME_REFRESH, a dismissed ad is reloaded at once, and the
 * cross-promotion ad is never reloaded automatically. onStop and onDestroy cancel any pending
 * reloads.
 */
package com.calvotor.f2fextension;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

public class Android_InterstitialAds implements MoPubInterstitial.InterstitialAdListener{

	/**
	 * Key under which each ad's type index is stored in its local extras; getInterestitialType
	 * reads it back.
	 */
	static final String EXTRAS_KEY = "F2F_ANDROID_INTERS";

	/**
	 * Separate instance for the cross-promotion type, whose slot in mMoPubInterstitial stays null.
	 */
	private MoPubInterstitial mMoPubXPromotion;

	/**
	 * Indexed by type; entries stay null for types skipped by isNotLoadIntsId and for the
	 * cross-promotion index.
	 */
	private MoPubInterstitial mMoPubInterstitial[];//MoPub

	static final String TAG = "f2f Interstitial Ads";

	/**
	 * Created in initInterstitial; each delayed reload is posted with its ad as the token, so
	 * reloads can be cancelled one ad at a time.
	 */
	Handler mHandlerLoad;
	static final int TIME_REFRESH = 10000;//10s

	/**
	 * Static, so every instance shares it; an entry becomes INTENT_INTERS_SHOW when a show is
	 * started, INTERS_SHOW on the shown callback, and INTERS_HIDE on dismissal or init.
	 */
	public static int interstitalStates[] = new int[Android_Ads.NUMBER_INTERS];// 0 : hide, 1: displayed, 2: show requested
	
	//ID to callback
	public static int INTERS_INIT_FAILED = -2;
	/**
	 * INTERS_FAILED is reported both for a failed load and for a show request that cannot be
	 * served.
	 */
	public static int INTERS_FAILED = -1;

	public static int INTERS_LOADED = 0;
	public static int INTERS_SHOWN = 1;
	public static int INTERS_CLICKED = 2;
	public static int INTERS_DISMISSED = 3;

	/**
	 * Values stored in interstitalStates, not callback codes.
	 */
	static final int INTERS_HIDE = 0;
	static final int INTERS_SHOW = 1;
	static final int INTENT_INTERS_SHOW = 2;
	
	/**
	 * An out-of-range type returns false instead of throwing.
	 */
	public static boolean isIntentShowInters(int type){
		if(type < 0 ||type >= interstitalStates.length){
			return false;
		}
		return interstitalStates[type] == INTENT_INTERS_SHOW;
	}
	
	public static boolean isShownInters(int type){
		if(type < 0 ||type >= interstitalStates.length){
			return false;
		}
		return interstitalStates[type] == INTERS_SHOW;
	}

	//Ads id for mopub
	String getAdsId(int type, boolean isTablet){

		// The ID depends on form factor, type and the age gate: a tablet asking for the
		// interstitial type before isEnoughtAge passes gets ID_MOPUB_TABLET_INTERSTITIAL_COPPA.
		if (isTablet)
		{
			switch (type) {
			case Android_Ads.MOPUB_INTERSTITIAL_PRESTITIAL:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
				}
				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL);

			case Android_Ads.MOPUB_INTERSTITIAL_INTERESTITIAL:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERSTITIAL_COPPA);
				}
				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERSTITIAL);

			case Android_Ads.MOPUB_INTERSTITIAL_RESUME:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
				}
				return  Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL);
				
			case Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
				}
				return  Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL);
				
			default:
				// An unknown type leaves the switch and gets the phone prestitial ID below, on
				// tablets too and without the age-gate check.
				break;
			}
		} else {
			switch (type) {
			case Android_Ads.MOPUB_INTERSTITIAL_PRESTITIAL:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
				}
				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);

			case Android_Ads.MOPUB_INTERSTITIAL_INTERESTITIAL:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERSTITIAL_COPPA);
				}
				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERSTITIAL);

			case Android_Ads.MOPUB_INTERSTITIAL_RESUME:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
				}
				return  Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL);
				
			case Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION:
				if(!Android_AgeGate.isEnoughtAge())
				{
					return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
				}
				return  Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
				
			default:
				break;
			}

		}

		//Default
		return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
	}
	
	
	public void initInterstitial()
	{
		//MoPub
		mMoPubInterstitial = new MoPubInterstitial[Android_Ads.NUMBER_INTERS];

		// The handler is bound to the looper of the calling thread, so delayed reloads run on that
		// thread.
		mHandlerLoad = new Handler();
		boolean isTablet = Android_Utils.isTablet();
		for (int i = 0; i < Android_Ads.NUMBER_INTERS; i++)
		{
			//Init : skip the types that must not be loaded
			if(f2fextensionInterface.isNotLoadIntsId(i))
				continue;
			
			final String ads_id = getAdsId(i, isTablet);
			
			// Only types that get loaded have their state reset here; skipped types keep whatever
			// value they had.
			interstitalStates[i] = INTERS_HIDE;
			
			//Load mopub inters
			MoPubLog.d("SSEGA MoPubIntersID ADS ID:" + ads_id);

			// The cross promotion interstitial is created in initInterstitialXPromotion()
			if (i == Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION)
				continue;
			
			mMoPubInterstitial[i] = new MoPubInterstitial(Android_Ads.mActivity, ads_id);
			mMoPubInterstitial[i].setInterstitialAdListener(this);
			
			Map<String, Object> extras = new HashMap<String, Object>();
			// The index lets every listener callback tell which type fired.
			extras.put(EXTRAS_KEY,i);

			mMoPubInterstitial[i].setLocalExtras(extras);
			MoPubLog.d("SSEGA init MoPubInterstitial");
			mMoPubInterstitial[i].load();
		}
		
		// A single ad request is recorded for the whole batch, not one per ad.
		Android_Analytic.trackAdRequest(Android_Analytic.EAdType.interstitial);
	}
	
	int getInterestitialType(MoPubInterstitial interstitial)
	{
		// Returns -1 for a null ad or one without the extras key, and that -1 is passed on to the
		// callbacks.
		if (interstitial == null)
		{
			MoPubLog.d("SSEGA getInterestitialType : -1 reason : MoPubInterstitial = null");
			return -1;
		}
		
		Object type = interstitial.getLocalExtras().get(EXTRAS_KEY);
		
		int result = -1;
		if (type != null)
		{
			// Unboxes the Integer stored at setLocalExtras time.
			result = (int) type;
		}
		
		MoPubLog.d("SSEGA getInterestitialType : " + result);
		
		return result;
	}
	
	void postLoadInters(boolean immediate, final MoPubInterstitial inters)
	{	
		// The null check only protects the cancel; the delayed branch below still needs the
		// handler.
		if (mHandlerLoad != null)
		{
			// Only this ad's pending reload is cancelled; the reloads of other types stay.
			mHandlerLoad.removeCallbacksAndMessages(inters);
		}
		
		if (immediate)
		{
			// An immediate load runs on the caller's thread, not through the handler.
			loadInters(inters);
		}
		else
		{
			Runnable myRunnable = new Runnable() {
				public void run() {
					loadInters(inters);
				}
			};

			// mHandlerLoad exists only after initInterstitial has run. The ad is the token that
			// the cancel above matches.
			mHandlerLoad.postAtTime(myRunnable, inters, SystemClock.uptimeMillis() + TIME_REFRESH);
		}
	}
	
	void loadInters(MoPubInterstitial inters)
	{
		inters.load();
		// Every reload counts as a new ad request.
		Android_Analytic.trackAdRequest(Android_Analytic.EAdType.interstitial);
	}
	
	void stopLoadInters()
	{
		if (mHandlerLoad != null)
		{
			// A null token removes the pending reloads of every type at once.
			mHandlerLoad.removeCallbacksAndMessages(null);
		}
	}

	public void initInterstitialXPromotion()
	{
		boolean isTablet = Android_Utils.isTablet();
		
		int type = Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION;
		
		final String ads_id = getAdsId(type, isTablet);
		
		mMoPubXPromotion = new MoPubInterstitial(Android_Ads.mActivity, ads_id);
		mMoPubXPromotion.setInterstitialAdListener(this);
		
		MoPubLog.d("SSEGA init MoPubPrestitial MoPubXPromotion");
		
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put(EXTRAS_KEY,type);

		mMoPubXPromotion.setLocalExtras(extras);
		mMoPubXPromotion.load();
		// The state is reset after the load starts, and the request is recorded for this ad alone.
		interstitalStates[type] = INTERS_HIDE;
		Android_Analytic.trackAdRequest(Android_Analytic.EAdType.interstitial);
	}
	
	public void showMoPubInterstitial(final int type) {	
		
		MoPubLog.d("SSEGA showMoPubInterstitial: " + type);
		
		// The cross-promotion path is taken only when that ad exists; otherwise its type goes to
		// the array branch.
		if (type == Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION && mMoPubXPromotion != null)
		{
			if(mMoPubXPromotion.isReady())
			{
				Android_Ads.mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						MoPubLog.d("SSEGA showMoPubInterstitial XPROMOTION Launch");
						mMoPubXPromotion.show();
					}
				});
				
				// The state is set right away on the calling thread, before the posted show runs;
				// the shown callback later moves it to INTERS_SHOW. When the ad is not ready, only
				// a refresh is requested and no failure is reported.
				interstitalStates[type] = INTENT_INTERS_SHOW;
			}
			else
			{
				Android_Ads.mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mMoPubXPromotion.forceRefresh();
					}
				});
		    
			}
		}
		else
		{
			// ok stays false when the slot is null or the ad is not ready, and both cases report
			// INTERS_FAILED at once.
			boolean ok = false;
			
			if(mMoPubInterstitial[type] != null) {
				if(mMoPubInterstitial[type].isReady())
				{
					Android_Ads.mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							MoPubLog.d("SSEGA onInterstitial showMoPubInterstitial");
							
							mMoPubInterstitial[type].show();
						}
					});
					
					interstitalStates[type] = INTENT_INTERS_SHOW;
					ok = true;
				}
				else
				{
					Android_Ads.mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mMoPubInterstitial[type].forceRefresh();
						}
					}); 
				}
			}
			
			if (!ok)
			{
				MoPubLog.d("SSEGA onInterstitial showMoPubInterstitial FAILED");
				
				f2fextensionInterface.callbackInterstitialAds(type, INTERS_FAILED);
			}
		}
	}
	
	public boolean isInterstitialDisplay()
	{
		for (int i = 0; i < interstitalStates.length; i++) {
			// Counts a pending show as well, so the result stays true until that type's dismiss
			// callback or a re-init resets the entry.
			if (interstitalStates[i] == INTERS_SHOW || interstitalStates[i] == INTENT_INTERS_SHOW)
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean isInterstitialLoaded(int type)
	{
		if (type < 0 || type >= Android_Ads.NUMBER_INTERS)
		{
			MoPubLog.d("SSEGA Interstital wrong type!:" + type);
			return false;
		}
		
		// With no cross-promotion instance, its type falls through to its array slot, which is
		// null, so the result is false.
		if (type == Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION && mMoPubXPromotion != null)
		{
			return mMoPubXPromotion.isReady(); 
		}
		else
		{
			//MoPub
			if (mMoPubInterstitial != null && mMoPubInterstitial[type] != null)
			{
				MoPubLog.d("SSEGA Interstital isLoaded:" + type + "==" + mMoPubInterstitial[type].isReady());
				if (mMoPubInterstitial[type].isReady())
					return true;
			}
		}

		return false;
	}

	public void onDestroy(){
		// Pending reloads are cancelled first so none calls load on an ad that has been destroyed.
		stopLoadInters();
		
		if (mMoPubInterstitial != null)
		{
			for (int i = 0; i < mMoPubInterstitial.length; i++) {
				if (mMoPubInterstitial[i] != null)
				{
					mMoPubInterstitial[i].destroy();
				}
			}
		}
		
		if (mMoPubXPromotion != null)
		{
			mMoPubXPromotion.destroy();
		}
		
	}

	public void onStop(){
		// Only cancels pending reloads; the ads themselves are left as they are.
		stopLoadInters();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		
		// The type can be -1, and it is passed to the callback unchanged.
		int type = getInterestitialType(interstitial);
		MoPubLog.d("SSEGA onInterstitialLoaded type:" + type);

		f2fextensionInterface.callbackInterstitialAds(type, INTERS_LOADED);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		int type = getInterestitialType(interstitial);
		MoPubLog.d("SSEGA onInterstitialFailed:" + type + " code:" + errorCode.toString());

		// The failure is reported before the code decides whether to retry.
		f2fextensionInterface.callbackInterstitialAds(type, INTERS_FAILED);

		//Reload Ads
		if(f2fextensionInterface.isNotLoadIntsId(type)){
			MoPubLog.d("SSEGA onInterstitialFailed not load:" + type);
			return;
		}
		
		// The cross-promotion ad is not retried here; only the forceRefresh in
		// showMoPubInterstitial loads it again.
		if (type == Android_Ads.MOPUB_INTERSTITIAL_XPROMOTION)
		{
		    return;
		}
		
		// The retry runs TIME_REFRESH (10000 ms) later, and posting it again cancels any earlier
		// pending retry for the same ad.
		postLoadInters(false, interstitial);
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		int type = getInterestitialType(interstitial);
		MoPubLog.d("SSEGA onInterstitialShown:" + type);
		 
		Android_Analytic.trackAdImpression(Android_Analytic.EAdType.interstitial);

		// Guards against the -1 type so the array is never indexed out of range.
		if (type >= 0 && type < interstitalStates.length) {
			interstitalStates[type] = INTERS_SHOW;
		}
		
		f2fextensionInterface.callbackInterstitialAds(getInterestitialType(interstitial), INTERS_SHOWN);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		int type = getInterestitialType(interstitial);
		MoPubLog.d("SSEGA onInterstitialClicked:" + type);
		
		Android_Analytic.trackAdClick(Android_Analytic.EAdType.interstitial);
		f2fextensionInterface.callbackInterstitialAds(type, INTERS_CLICKED);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		int type = getInterestitialType(interstitial);
		Log.d("Mopub", "SSEGA onInterstitialDismissed.: " + type);

		if (type >= 0 && type < interstitalStates.length) {
			// Clears the show state before the callback so isInterstitialDisplay is already false
			// when the game handles the dismissal.
			interstitalStates[type] = INTERS_HIDE;
		}
		
		f2fextensionInterface.callbackInterstitialAds(type, INTERS_DISMISSED);
		
		if(f2fextensionInterface.isNotLoadIntsId(type)){
			MoPubLog.d("SSEGA onInterstitialDismissed not load:" + type);
			return;
		}
		
		// The cross-promotion ad is matched by instance here, and it is not reloaded.
		if (interstitial == mMoPubXPromotion)
		{
			return;
		}

		// Dismissed ads reload immediately, unlike the delayed retry after a failure.
		postLoadInters(true, interstitial);
	}
}
