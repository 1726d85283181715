/*
 * Keeps a small cache of preloaded MoPub banner views for each of two sizes and swaps ready ones
 * into an on-screen container. cacheBanner inflates banner views and queues them in moPubViews by
 * size. Their listener marks them ready on load, and on failure either retries after a delay or,
 * while paused, parks them in moPubViewFailQueue for onResume to reload. showBanner inflates a
 * container for the requested placement and calls refreshBanner, which attaches a ready banner and
 * arms a rotation runnable on the shared handler. showingCount, isPause and hasCallback decide
 * whether rotation and auto-refresh run, and hideBanner, onPause and onDestroy undo this work.
 */
package com.calvotor.monkeyball;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.calvotor.f2fextension.AgeGatePolicy;

import java.util.LinkedList;

public class Android_BannerAds {
	
	/**
	 * Delay in ms before a non-first-time cacheBanner call runs again, so each size's queue grows
	 * one view at a time until it reaches MAX_ADS_CACHE.
	 */
	public static final long TIME_MIN_CACHE	= 3000;
	/**
	 * Delay in ms between rotation checks by mRunnableRefresh.
	 */
	public static final long TIME_REFRESH = 10000;
	
	/**
	 * Indices into moPubViews; getMopubviewtype maps placement type 2 to the 320x50 slot and every
	 * other type to the 300x250 slot.
	 */
	static final int MOPUBVIEWTYPE_300X250 = 0;
	static final int MOPUBVIEWTYPE_320X50 = 1;
	static final int MOPUBVIEWTYPE_COUNT = 2;
	
	/**
	 * Per-size cap; cacheBanner only adds a view while that size's queue is shorter than this.
	 */
	static final int MAX_ADS_CACHE = 2;	
	
	// moPubViews[viewType] : max 2 items, it have queue functionality	
	private LinkedList<BannerState> moPubViews[] = new LinkedList[MOPUBVIEWTYPE_COUNT];
	
	Activity mActivity = null;
	RelativeLayout mainLayout = null;
	ViewGroup layoutBanner = null;
	
	/**
	 * Created on the constructing thread and shared by rotation, chained caching, failed-load
	 * retries and each BannerState.
	 */
	Handler mHandlerBanner = null;
	Runnable mRunnableRefresh	= null;
		
	/**
	 * Number of showBanner calls not yet matched by hideBanner; at zero, newly loaded banners are
	 * paused, and onPause and onResume skip rotation scheduling.
	 */
	int showingCount = 0;	
	boolean isPause = false;
	
	/**
	 * Index into moPubViews[currentMopubViewType] of the banner on screen, or -1 before any has
	 * been shown.
	 */
	private int currentIdxBanerShow = -1;		
	private int currentType = -1;
	private int currentMopubViewType = MOPUBVIEWTYPE_300X250;
	
	/**
	 * True while mRunnableRefresh is posted, so postRefresh never queues it twice.
	 */
	private boolean hasCallback	= false;
	
	public Android_BannerAds(Activity act, RelativeLayout layout) {
		mActivity = act;		
		mainLayout = layout;		
		for(int i = 0; i < MOPUBVIEWTYPE_COUNT ; i++)
			moPubViews[i] = new LinkedList<BannerState>();
									
		moPubViewFailQueue = new LinkedList<MoPubView>();
		
		mHandlerBanner = new Handler();				
		// Rotation step: if another banner of the current size is ready, the shown one is marked
		// not ready, refreshBanner swaps in the other, and the old view is force-refreshed to
		// reload in the background; otherwise the check is just rearmed. Example: two cached
		// views, index 0 shown and index 1 ready, so getReadyBanner returns 1 and index 0 is
		// hidden and reloaded.
		mRunnableRefresh = new Runnable() {
			@Override
			public void run() {
				// Cleared first because this run consumed the posted callback; without it
				// postRefresh would refuse to rearm.
				hasCallback	= false;
				if (isPause || currentIdxBanerShow < 0 || moPubViews[currentMopubViewType].size() < 0 || currentIdxBanerShow >= moPubViews[currentMopubViewType].size()) {
					return;
				}
				BannerState st = moPubViews[currentMopubViewType].get(currentIdxBanerShow);
				int newIdx = getReadyBanner(currentMopubViewType, currentIdxBanerShow);
				if (newIdx == -1 || newIdx == currentIdxBanerShow)
				{
					postRefresh();
				}
				else if (newIdx != currentIdxBanerShow)
				{
					st.isReady = false;
					refreshBanner(false, currentMopubViewType);
					st.moPubView.forceRefresh();
				}	
			}
		};
	}
	
	void postRefresh() {
		if(!hasCallback) {
			hasCallback	= true;
			mHandlerBanner.postDelayed(mRunnableRefresh, Android_BannerAds.TIME_REFRESH);
		}
	}
	
	void stopRefresh() {
		hasCallback	= false;
		mHandlerBanner.removeCallbacks(mRunnableRefresh);
	}
	
	/**
	 * Besides hiding the container, pauses auto-refresh on every cached view of both sizes.
	 */
	public void onPause() {		
		isPause = true;
		if(showingCount > 0) {
			stopRefresh();
		}
		
		if (layoutBanner != null) {
			layoutBanner.setVisibility(View.GONE);
		}
		for (int j = 0; j < MOPUBVIEWTYPE_COUNT; j++ ) {		
			for (int i = 0; i < moPubViews[j].size(); i++) 
				if ((moPubViews[j].get(i).moPubView) != null ) {
					moPubViews[j].get(i).pauseAdsRefresh();	
				}
		}
	}
	
	public void onResume()	{		
		isPause = false;
		if(showingCount > 0 ) {		
			postRefresh();
			if (layoutBanner != null)
				layoutBanner.setVisibility(View.VISIBLE);
		}
		
		// Views that failed while paused get their refresh resumed and a delayed reload, then the
		// queue is emptied so none is reloaded twice.
		for (MoPubView moPubView : moPubViewFailQueue) {
			BannerState bs = getBannerState(moPubView);
			if ( bs != null ) {
				bs.resumeAdsRefresh();
				bs.postDelayLoadAds();
			}
		}
		moPubViewFailQueue.clear();
		
		// Only views of the size currently displayed resume auto-refresh; views of the other size
		// stay paused.
		for (int j = 0; j < MOPUBVIEWTYPE_COUNT; j++ ) {
			for (int i = 0; i < moPubViews[j].size(); i++) 
				if ((moPubViews[j].get(i).moPubView) != null && j == currentMopubViewType ) {
					moPubViews[j].get(i).resumeAdsRefresh();	
				}
		}	
		
	}	
	
	public void cacheBanner(boolean firstTime){
		for (int i = 0; i < MOPUBVIEWTYPE_COUNT; i++ ) {
			cacheBanner(firstTime, i);
		}
	}
	
	public void cacheBanner(final boolean firstTime, final int mVType) {		
		if (moPubViews[mVType].size() < MAX_ADS_CACHE) 	{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					final View viewBanner = mActivity.getLayoutInflater().inflate(getviewLayout(mVType), mainLayout, false);
					final MoPubView mViewBanner = (MoPubView) viewBanner.findViewById(R.id.banner_mopubview);
					// Load ads
					mViewBanner.setAdUnitId(getAdsId(mVType));
					mViewBanner.loadAd();
					mViewBanner.setBannerAdListener(new MoPubView.BannerAdListener() {						
						@Override
						public void onBannerLoaded(MoPubView moPubView) {
							// Marks the view ready, pauses it when nothing is showing, and turns
							// off auto-refresh for views whose size is not the one displayed.
							setReadyBanner(moPubView, true, mVType);
							BannerState bs = getBannerState(moPubView);					
							if (showingCount <= 0) {
								bs.pauseAdsRefresh();
							}
							if (currentMopubViewType != mVType) {
								moPubView.setAutorefreshEnabled(false);								
							} else if (showingCount > 0) {
								bs.resumeAdsRefresh();
							}
						}
						
						@Override
						public void onBannerFailed(final MoPubView moPubView, MoPubErrorCode errorCode) {
							// While active, retries the load after 3000 ms; while paused, parks
							// the view for onResume instead.
							if (!isPause) {
								// Delay when failed
								mHandlerBanner.postDelayed(new Runnable() {
									@Override
									public void run() {
										moPubView.loadAd();
									}
								}, 3000 );
							} else {
								BannerState bs = getBannerState(moPubView);								
								bs.pauseAdsRefresh();
								moPubViewFailQueue.add(moPubView);
							}
						}
						
						@Override
						public void onBannerClicked(MoPubView moPubView) {}
						
						@Override
						public void onBannerExpanded(MoPubView moPubView) {}
						
						@Override
						public void onBannerCollapsed(MoPubView moPubView) {}
					});						
					// Wraps the view in a BannerState sharing the class handler and appends it to
					// its size's queue, not ready until onBannerLoaded fires.
					BannerState stateBanner = new BannerState(mHandlerBanner);
					stateBanner.isReady = false;
					stateBanner.moPubView = mViewBanner;
					stateBanner.viewBanner = viewBanner;						
					moPubViews[mVType].offer(stateBanner);
					
					// Non-first calls chain: cacheBanner reruns for this size every TIME_MIN_CACHE
					// ms and stops adding once the queue reaches MAX_ADS_CACHE. First-time calls
					// add one view per call and do not chain.
					if (!firstTime) {
						mHandlerBanner.postDelayed(new Runnable() {
							@Override
							public void run() {								
								cacheBanner(false, mVType);								
							}
						}, Android_BannerAds.TIME_MIN_CACHE);
					} 
				}
			});
			
		}		
	}
	
	/**
	 * Placement type 1 uses the left layout, 2 the bottom layout, and any other value the right
	 * layout.
	 */
	int getLayout(int type) {
		switch (type) {
		case 1:
			return R.layout.banner_ad_layout_left;
			
		case 2:
			return R.layout.banner_ad_layout_bottom;
			
		default:
			return R.layout.banner_ad_layout_right;			
		}
	}
	
	int getMopubviewtype(int type) {
		switch (type) {
		case 2:
			return MOPUBVIEWTYPE_320X50;
			
		default:
			return MOPUBVIEWTYPE_300X250;			
		}
	}
	
	/**
	 * Picks the ad unit string by size, using the COPPA ids when AgeGatePolicy reports the user is
	 * not old enough; an unknown size falls back to a COPPA id.
	 */
	String getAdsId(int mvType) {
		switch(mvType) {
		case MOPUBVIEWTYPE_320X50:
			return !AgeGatePolicy.isEnoughtAge() ? mActivity.getResources().getString(R.string.MOPUB_BANNER_ID_320x50_COPPA) :
				mActivity.getResources().getString(R.string.MOPUB_BANNER_ID_320x50);
			
		case MOPUBVIEWTYPE_300X250:
			return !AgeGatePolicy.isEnoughtAge() ? mActivity.getResources().getString(R.string.MOPUB_BANNER_ID_320x250_COPPA) :
				mActivity.getResources().getString(R.string.MOPUB_BANNER_ID_320x250);
			
		default:
			return mActivity.getResources().getString(R.string.MOPUB_BANNER_ID_320x250_COPPA);
		}
	}
	
	int getviewLayout(int mvType) {
		switch(mvType) {
		case MOPUBVIEWTYPE_320X50:
			return R.layout.mopubview_320x50;
		default:
			return R.layout.mopubview;
		}		
	}
	
	/**
	 * Hides every cached banner that has a parent, then detaches the container from mainLayout;
	 * the banners stay inside it until refreshBanner moves them.
	 */
	private void RemoveBannerFromParent() {
		if (layoutBanner != null)
		{
			for (int j = 0; j < MOPUBVIEWTYPE_COUNT; j++ ) 
				for (int i = 0; i < moPubViews[j].size(); i++) 
					if ((moPubViews[j].get(i).viewBanner) != null && (moPubViews[j].get(i).viewBanner.getParent()) != null ) {
						moPubViews[j].get(i).moPubView.setVisibilityX(false);	
						moPubViews[j].get(i).viewBanner.setVisibility(View.GONE);
					}
			mainLayout.removeView(layoutBanner);
		}
	}	
	
	/**
	 * Returns the first ready view's index; if none is ready but the queue is non-empty it returns
	 * 0 so something is still attached, and -1 only for an empty queue.
	 */
	private int getReadyBanner(int mVType ) {
		for (int i = 0; i < moPubViews[mVType].size(); i++) 			
			if ((moPubViews[mVType].get(i).viewBanner) != null && (moPubViews[mVType].get(i).isReady)) {
				return i;
			}
		return moPubViews[mVType].size() > 0 ? 0 : -1;
	}
	
	/**
	 * Same search but skips currIdx and has no fallback, so -1 means no other ready banner exists.
	 */
	private int getReadyBanner(int mVType, int currIdx ) {
		for (int i = 0; i < moPubViews[mVType].size(); i++) 			
			if ((moPubViews[mVType].get(i).viewBanner) != null && (moPubViews[mVType].get(i).isReady) && i != currIdx) {
				return i;
			}
		return -1;
	}
	
	/**
	 * Reads layoutBanner, so it must run after showBanner has inflated the container. It hides the
	 * previously shown banner, moves the chosen one into native_outer_view, reports the show to
	 * SharkInterface, and always rearms rotation.
	 */
	void refreshBanner(final boolean isFirst, final int mVType) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup nativeOuterView = (ViewGroup)layoutBanner.findViewById(R.id.native_outer_view);
				
				int idx = getReadyBanner(mVType);
				if (idx >= 0) {
					if (currentIdxBanerShow >= 0 && currentIdxBanerShow < moPubViews[mVType].size()) {
						BannerState bs = moPubViews[mVType].get(currentIdxBanerShow);
						View bannerView = bs.viewBanner;
						if ( bannerView != null ) {
							bannerView.setVisibility(View.GONE);
						}
					}
					currentIdxBanerShow	= idx;
					if (currentIdxBanerShow >= 0 && currentIdxBanerShow < moPubViews[mVType].size()) {
						BannerState bs = moPubViews[mVType].get(currentIdxBanerShow);
						View bannerView = bs.viewBanner;
						
						// A View can have only one parent, so the banner is detached from any
						// earlier container before being added here.
						if(nativeOuterView.indexOfChild(bannerView) == -1) {
							if(bannerView.getParent() != null) {
								ViewGroup parent = (ViewGroup) bannerView.getParent();
								parent.removeView(bannerView);
							}
							
							nativeOuterView.addView(bannerView);																					
						}
						bannerView.setVisibility(View.VISIBLE);
						bs.moPubView.setVisibilityX(true);
						// An impression is tracked only for the first display from showBanner, not
						// for rotations.
						if (isFirst) {
							bs.moPubView.trackNativeImpression();
						}
						SharkInterface.callbackShowBannerAds(currentType, 100);												
					}					
				}
				postRefresh();
			}
		});
	}
	
	/**
	 * Each call inflates and adds a new container and increments showingCount, so each call
	 * should be paired with a hideBanner.
	 */
	public void showBanner(int type) {
		// Show ads						
		final int mVType = getMopubviewtype(type);
		// Tops up this size's cache with chained caching before showing.
		if ( moPubViews[mVType].size() < MAX_ADS_CACHE )
			cacheBanner(false, mVType);		
		
		if (type != currentType) {
			currentType = type;
		}				
		
		showingCount++;
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Each run inflates a new container and replaces layoutBanner.
				layoutBanner = (ViewGroup)mActivity.getLayoutInflater().inflate(getLayout(currentType), mainLayout, false);		
				currentMopubViewType = mVType;
				mainLayout.addView(layoutBanner);
				layoutBanner.setVisibility(View.VISIBLE);
				refreshBanner(true, mVType);
				// If the app paused before this runnable ran, onPause is reapplied to hide the new
				// container and pause the views.
				if (isPause)
					onPause();
			}
		});
	}
		
	/**
	 * The count drops immediately, while container removal is posted to the UI thread.
	 */
	public void hideBanner() {
		decreaseShowingCount();
		if (layoutBanner != null) {
			// Hide ads
			mActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					RemoveBannerFromParent();
					stopRefresh();
					layoutBanner.setVisibility(View.GONE);	
				}
			});					
		} else {
			stopRefresh();
		}		
	}
	
	/**
	 * Drops every pending runnable on the shared handler, then destroys each cached view.
	 */
	public void onDestroy() {
		mHandlerBanner.removeCallbacksAndMessages(null);
		for (int j = 0; j < MOPUBVIEWTYPE_COUNT; j++ ) 
			for (int i = 0; i < moPubViews[j].size(); i++ ) {
				moPubViews[j].get(i).moPubView.destroy();	
			}		
	}
	
	// set Ready State
	public void setReadyBanner( MoPubView view, boolean isReady, int mVType) {
		for (int i = 0; i < moPubViews[mVType].size(); i++) {
			if ( moPubViews[mVType].get(i).moPubView == view) {
				moPubViews[mVType].get(i).isReady	= isReady;
				break;
			}
		}
	}
	
	/**
	 * Linear identity search across both sizes; returns null if the view is not cached.
	 */
	BannerState getBannerState( MoPubView view ) {		
		for (int j = 0; j < MOPUBVIEWTYPE_COUNT; j++ ) 
			for (int i = 0; i < moPubViews[j].size(); i++ ) {
				if ( moPubViews[j].get(i).moPubView == view) {
					return moPubViews[j].get(i);
				}
			}
		return null;
	}
	
	// Decrease number of showing banners, never below zero
	void decreaseShowingCount() {
		if(showingCount > 0) {
			showingCount--;
		}
	}
		
	LinkedList<MoPubView> moPubViewFailQueue;
}
