/*
 * Manages banner ads for an activity, keeping up to two preloaded MoPubView banners per size type
 * (320x50 and 300x250) in per-type lists of BannerState. cacheBanner fills those lists, and its
 * load listener marks entries ready. showBanner or showBannerPopUp inflates a container and places
 * it on the main layout or in a PopupWindow, then refreshBanner attaches a ready banner to it. A
 * Handler-driven runnable then swaps in another ready banner every TIME_REFRESH ms, when one
 * exists, and reloads the one taken down. hideBanner, onPause, onResume and onDestroy stop,
 * suspend, restart or tear down that cycle, with showingCount and isPause deciding what resumes.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.LinkedList;

public class Android_BannerAds
{
	String TAG = "SSEGA F2F_Android_BannerAds";

	/**
	 * The first constant is the delay between chained cacheBanner calls; the second is the
	 * interval between banner rotations.
	 */
	public static final long TIME_MIN_CACHE 		= 3000;
	public static final long TIME_REFRESH 		= 10000;

	public static final int STATE_BANNER_UNKNOW = 0;
	public static final int STATE_BANNER_SHOW = 1;
	public static final int STATE_BANNER_HIDDEN = 2;

	public static final int BANNER_STATE_INIT_FAILED 	= -1;
	public static final int BANNER_STATE_FAILED 		= 0;
	public static final int BANNER_STATE_LOADED 		= 1;
	public static final int BANNER_STATE_CLICK 			= 2;
	public static final int BANNER_STATE_SHOW 			= 3;
	public static final int BANNER_STATE_HIDE 			= 4;

	private int current_state_banner = STATE_BANNER_UNKNOW;

	/**
	 * One list per size type, indexed by the MOPUBVIEWTYPE_ constants. cacheBanner appends to the
	 * tail and nothing in this class removes entries, so an index such as currentIdxBanerShow
	 * keeps pointing at the same banner.
	 */
	private LinkedList<BannerState> moPubViews[] = new LinkedList[MOPUBVIEWTYPE_COUNT];

	static final int MOPUBVIEWTYPE_320X50 = 0;
	static final int MOPUBVIEWTYPE_300X250 = 1;
	static final int MOPUBVIEWTYPE_COUNT = 2;

	/**
	 * Per-type limit that cacheBanner and the show methods check before creating another banner.
	 */
	final static int MAX_ADS_CACHE = 2;

	/// Activity variable
	Activity mActivity		=	null;
	RelativeLayout mainLayout		=	null;

	/**
	 * Created only when Android_Utils.USE_POPUP_WINDOW is set; without it showBannerPopUp returns
	 * immediately.
	 */
	PopupWindow bannerWindow;
	ViewGroup layoutBanner			=	null;

	Handler mHandlerBanner			=	null;
	Runnable mRunnableRefresh		=	null;

	/**
	 * Number of show calls not yet matched by hideBanner, floored at zero by decreaseShowingCount.
	 * Above zero means a banner is meant to be on screen, which decides whether onResume restarts
	 * rotation and whether a freshly loaded banner keeps its refresh running.
	 */
	int showingCount = 0;
	boolean isPause = false;

	/**
	 * Position of the displayed banner inside moPubViews[currentMopubViewType], or -1 before any
	 * refreshBanner has found a banner.
	 */
	private int currentIdxBanerShow = -1;
	private int currentType = -1;
	private int currentMopubViewType = MOPUBVIEWTYPE_320X50;
	/**
	 * True while mRunnableRefresh is posted through postRefresh, so at most one rotation is
	 * pending; the runnable clears it when it runs.
	 */
	private boolean hasCallback = false;

	/**
	 * Positions in the int[] returned by f2fextensionInterface.getBannerInfo, read by
	 * showBannerPopUp.
	 */
	final int IDX_TYPE = 0;
	final int IDX_POS_X = 1;
	final int IDX_POS_Y = 2;
	final int IDX_SIZE_W = 3;
	final int IDX_SIZE_H = 4;
	final int IDX_SCALE = 5;
	final int IDX_GRAVITY = 6;

	/**
	 * Schedules the next rotation TIME_REFRESH ms ahead unless one is already pending, so repeated
	 * calls from refreshBanner and the runnable don't stack up.
	 */
	void postRefresh(){
		if( !hasCallback)
		{
			hasCallback = true;
			mHandlerBanner.postDelayed(mRunnableRefresh,TIME_REFRESH);
		}
	}

	/**
	 * Cancels any pending rotation and resets the flag so a later postRefresh can schedule again.
	 */
	void stopRefresh(){
		hasCallback = false;
		mHandlerBanner.removeCallbacks(mRunnableRefresh);
	}

	/**
	 * Stops rotation only when a banner is being shown, hides the container, and pauses refresh on
	 * every cached banner of both size types. The show methods also call this when they finish
	 * while paused, to undo their own visibility change.
	 */
	public void onPause(){
		isPause = true;
		if( showingCount > 0 ){
			stopRefresh();
		}

		if( layoutBanner != null ){
			layoutBanner.setVisibility(View.GONE);
		}

		for (int i = 0 ; i < MOPUBVIEWTYPE_COUNT ; i++ ) {
			for (int j = 0; j < moPubViews[i].size(); j++) {
				if( moPubViews[i].get(j).moPubView != null ){
					moPubViews[i].get(j).pauseAdsRefresh();
				}
			}
		}
	}

	/**
	 * Restarts rotation and the container only when showingCount is above zero. Banners that
	 * failed while paused get their refresh resumed and a delayed load, then the queue is emptied
	 * so each is retried once.
	 */
	public void onResume(){
		isPause = false;
		if( showingCount > 0 ){
			postRefresh();
			if( layoutBanner != null ){
				layoutBanner.setVisibility(View.VISIBLE);
			}
		}

		for (MoPubView moPubView : moPubViewFailQueue) {
			BannerState bannerState = getBannerState(moPubView);
			if(bannerState != null) {
				bannerState.resumeAdsRefresh();
				bannerState.postDelayLoadAds();
			}
		}
		moPubViewFailQueue.clear();

		// Refresh resumes only on banners of the size type last shown; the other type stays paused
		// as onPause left it.
		for (int i = 0 ; i < MOPUBVIEWTYPE_COUNT ; i++ ) {
			for (int j = 0; j < moPubViews[i].size(); j++) {
				if( moPubViews[i].get(j).moPubView != null ){
					// just resume show for banner
					if( showingCount > 0 && currentMopubViewType == i ){
						moPubViews[i].get(j).resumeAdsRefresh();
					}
				}
			}
		}
	}
	/**
	 * Banners whose load failed while paused; onBannerFailed fills it and onResume drains it.
	 */
	LinkedList<MoPubView> moPubViewFailQueue ;

	/**
	 * The no-argument Handler binds to the calling thread's looper and is shared by rotation,
	 * chained cache loads, failure retries and each BannerState.
	 */
	public Android_BannerAds (Activity activity, RelativeLayout mainLayout) {
		mActivity =	activity;
		this.mainLayout		=	mainLayout;
		for ( int i = 0  ; i < MOPUBVIEWTYPE_COUNT ; i ++ ){
			moPubViews[i] = new LinkedList<>();
		}
		moPubViewFailQueue = new LinkedList<>();
		if(Android_Utils.USE_POPUP_WINDOW) {
			bannerWindow = new PopupWindow(mActivity);
		}
		mHandlerBanner = new Handler();
		mRunnableRefresh = new Runnable(){
			@Override
			public void run() {
				// Cleared first so the postRefresh calls below, or from refreshBanner, can
				// schedule the next round; while paused the cycle simply ends until onResume posts
				// again.
				hasCallback = false;
				if( isPause ){
					return;
				}

				if( currentIdxBanerShow >= 0
						&& moPubViews[currentMopubViewType].size() >= 0
						&& currentIdxBanerShow < moPubViews[currentMopubViewType].size() ){
					BannerState bannerState = moPubViews[currentMopubViewType].get(currentIdxBanerShow);
					// Looks for a ready banner other than the current one. Example: list [A shown
					// at 0, B ready] gives idx 1, so A is marked not ready, refreshBanner swaps B
					// in, and A is force-refreshed. A becomes ready again when its new ad loads.
					// With no other ready banner the same one stays up and the check repeats after
					// TIME_REFRESH.
					int idx = getReadyBanner(currentMopubViewType, currentIdxBanerShow);
					if( idx != -1 && idx != currentIdxBanerShow ){
						bannerState.isReady = false;
						refreshBanner(false, currentMopubViewType );
						bannerState.moPubView.forceRefresh();
						Android_Analytic.trackAdRequest(Android_Analytic.EAdType.banner_ads);
					}else{
						postRefresh();
					}
				}
			}
		};
	}


	/**
	 * Starts caching for both size types, each subject to the MAX_ADS_CACHE limit.
	 */
	public void cacheBanner (boolean isCache) {
		for (int i = 0 ; i < MOPUBVIEWTYPE_COUNT ; i++ ) {
			cacheBanner(isCache,i);
		}
	}

	/**
	 * Creates one more banner of the given type and starts loading it. The entry joins the list as
	 * not ready and becomes ready only through onBannerLoaded.
	 */
	public void cacheBanner (final boolean isCache, final int mVType) {
		// The limit is read at call time, before the UI-thread work that adds the entry.
		if( moPubViews[mVType].size() >= MAX_ADS_CACHE )
		{
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String id = getAdsId(mVType,Android_Utils.isTablet());
				// With an empty ad unit ID nothing is created, and for isCache false the chain of
				// further calls stops here too.
				if( id.isEmpty() ){
					Log.d(TAG, "ID banner type :" + mVType + " is empty") ;
					return;
				}

				// Each banner gets its own inflated layout; the MoPubView is found inside it by
				// id, and the outer view is what refreshBanner attaches.
				final View viewToLoad = ((LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getviewLayout(mVType),
						null);

				final MoPubView mopubView = (MoPubView) viewToLoad
						.findViewById(R.id.banner_mopubview);

				mopubView.setAdUnitId(id);
				mopubView.loadAd();
				Android_Analytic.trackAdRequest(Android_Analytic.EAdType.banner_ads);

				mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {

					@Override
					public void onBannerLoaded(MoPubView banner) {
						setReadyBanner(banner, true, mVType);
						f2fextensionInterface.callbackBannerState(getBannerType(banner), BANNER_STATE_LOADED);
						// A banner that loads while none is on screen has its automatic refresh
						// paused so it stays cached; onResume resumes it when a banner of its type
						// is showing.
						if( showingCount <= 0 )
						{
							getBannerState(banner).pauseAdsRefresh();
						}
					}

					@Override
					public void onBannerFailed(final MoPubView banner,
											   MoPubErrorCode errorCode) {
						f2fextensionInterface.callbackBannerState(getBannerType(banner), BANNER_STATE_FAILED);

						// When not paused, the same banner is retried after 3000 ms; when paused,
						// its refresh is paused and it is queued for onResume.
						if (isPause == false) {
							mHandlerBanner.postDelayed(new Runnable() {
									@Override
									public void run() {
										banner.loadAd();
									}
								},
									3000
							);
						}
						else{
							getBannerState(banner).pauseAdsRefresh();
							moPubViewFailQueue.add(banner);
						}
					}

					@Override
					public void onBannerClicked(MoPubView banner) {
						f2fextensionInterface.callbackBannerState(getBannerType(banner), BANNER_STATE_CLICK);
						Android_Analytic.trackAdClick(Android_Analytic.EAdType.banner_ads);
					}

					@Override
					public void onBannerExpanded(MoPubView banner) {

					}

					@Override
					public void onBannerCollapsed(MoPubView banner) {

					}
				});

				// The entry is appended with isReady false; setReadyBanner and getBannerState
				// later locate it by MoPubView identity.
				BannerState bannerState = new BannerState(mHandlerBanner);
				bannerState.isReady = false;
				bannerState.moPubView = mopubView;
				bannerState.viewBanner = viewToLoad;
				moPubViews[mVType].offer(bannerState);

				// With isCache false the call re-posts itself every TIME_MIN_CACHE ms until the
				// list is full. Example from an empty list: the first call adds one banner and the
				// next, 3000 ms later, adds a second. The third finds size 2 and returns, ending
				// the chain.
				if(!isCache) {
					mHandlerBanner.postDelayed(new Runnable() {
						@Override
						public void run() {
							cacheBanner(false, mVType);
						}
					}, TIME_MIN_CACHE);
				}
			}
		});
	}

	/**
	 * Chooses the ad unit by device class and size; when Android_AgeGate.isEnoughtAge() is false
	 * the _COPPA variant is used.
	 */
	String getAdsId(int mVType, boolean isTablet){
		if( isTablet ){
			switch (mVType){
				case MOPUBVIEWTYPE_320X50:
					return Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50) : Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50_COPPA);
				case MOPUBVIEWTYPE_300X250:
					return Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_300x250) : Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_300x250_COPPA);
			}
		}
		else{
			switch (mVType){
				case MOPUBVIEWTYPE_320X50:
					return Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50) : Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA);
				case MOPUBVIEWTYPE_300X250:
					return Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250) : Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250_COPPA);
			}
		}

		// A size type outside the two known values falls back to the phone 300x250 ID.
		return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250);
	}

	/**
	 * Maps the size type to the layout inflated in cacheBanner; unknown types get the 300x250
	 * layout.
	 */
	int getviewLayout(int mVType){
		switch (mVType){
			case MOPUBVIEWTYPE_320X50:
				return R.layout.mopubview_320x50;
			case MOPUBVIEWTYPE_300X250:
				return R.layout.mopubview;
		}
		return R.layout.mopubview;
	}
	/**
	 * Hides every cached banner view still attached to a parent, then takes the container down.
	 * Depending on USE_POPUP_WINDOW, the popup is dismissed or layoutBanner is removed from
	 * mainLayout. The banner views stay inside layoutBanner until refreshBanner moves them.
	 */
	private void RemoveBannerFromParent ( ) {
		if (layoutBanner != null) {
			for (int i = 0; i < MOPUBVIEWTYPE_COUNT; i++) {
				for (int j = 0; j < moPubViews[i].size(); j++)
					if( moPubViews[i].get(j).viewBanner != null
							&& moPubViews[i].get(j).viewBanner.getParent() != null ){
						moPubViews[i].get(j).viewBanner.setVisibility(View.GONE);
					}
			}

			if(Android_Utils.USE_POPUP_WINDOW) {
				bannerWindow.dismiss();
			}else
			{
				mainLayout.removeView(layoutBanner);
			}
		}
	}


	/**
	 * Returns the first ready banner with a view. If none is ready but the list isn't empty it
	 * returns 0, so a show still displays the first banner while it loads; -1 means an empty list.
	 */
	private int getReadyBanner(int mVType)
	{
		for (int j = 0; j < moPubViews[mVType].size(); j++) {

			if (moPubViews[mVType].get(j).viewBanner != null && moPubViews[mVType].get(j).isReady) {
				return j;
			}
		}

		if( moPubViews[mVType].size() > 0 ){
			return 0;
		}
		return -1;
	}

	/**
	 * Same search, but it skips currentIdx and has no fallback, so rotation happens only when a
	 * different banner has finished loading.
	 */
	private int getReadyBanner(int mVType, int currentIdx)
	{
		for (int j = 0; j < moPubViews[mVType].size(); j++) {

			if (moPubViews[mVType].get(j).viewBanner != null && moPubViews[mVType].get(j).isReady && j!= currentIdx) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * Runs on the UI thread and needs layoutBanner already inflated, which showBanner and
	 * showBannerPopUp do before calling it.
	 */
	void refreshBanner( final boolean isShow, final int mVType ) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ViewGroup layoutView = (ViewGroup) layoutBanner.findViewById(Android_Utils.getLayoutViewOuterBanner());

				int idx = getReadyBanner(mVType);
				if( idx >= 0 ) {

					// The previous banner is hidden by its index in this type's list.
					if( currentIdxBanerShow >= 0 && currentIdxBanerShow < moPubViews[mVType].size() ){
						View view = moPubViews[mVType].get(currentIdxBanerShow).viewBanner;
						if (view!= null) {
							view.setVisibility(View.GONE);
						}
					}
					currentIdxBanerShow = idx;
					if( currentIdxBanerShow >= 0 && currentIdxBanerShow < moPubViews[mVType].size() ) {
						BannerState bannerState = moPubViews[mVType].get(currentIdxBanerShow);
						View view = bannerState.viewBanner;

						// The view may still sit in an earlier layoutBanner, since a new container
						// is inflated on every show, and addView rejects a child that already has
						// a parent.
						if( layoutView.indexOfChild(view) == -1 )
						{
							if( view.getParent() != null ){
								((ViewGroup) view.getParent()).removeView(view);
							}
							layoutView.addView( view );
						}
						view.setVisibility(View.VISIBLE);

						// Each swap is recorded as an impression and reported through
						// callbackShowBannerAds with the current show type.
						bannerState.moPubView.trackNativeImpression();
						Android_Analytic.trackAdImpression(Android_Analytic.EAdType.banner_ads);
						f2fextensionInterface.callbackShowBannerAds(currentType, 100);
					}
				}

				// Scheduled whether or not a banner was placed; while currentIdxBanerShow is out
				// of range the runnable does nothing and the cycle ends.
				postRefresh();
			}
		});
	}

	/**
	 * Maps the show type to a size type and scale through f2fextensionInterface, tops up the
	 * cache, and builds the container on the UI thread. Each call that passes the ID check raises
	 * showingCount, even when a container is already up, so each needs a matching hideBanner.
	 */
	public void showBanner(  int type ) {

		final int mVType = f2fextensionInterface.getSizeBannerType(type);
		final float scale_banner = f2fextensionInterface.getScaleBannerType(type);
		String id = getAdsId(mVType,Android_Utils.isTablet());
		if( id.isEmpty() ){
			Log.d(TAG, "Cannot Show banner type : " + type + " the ID : " + mVType + "is Empty") ;
			return;
		}


		Log.d(TAG, "Show Baner type : " + type + " with scale : " + scale_banner);
		if( moPubViews[mVType].size() < MAX_ADS_CACHE )
			cacheBanner(false, mVType);

		if( this.currentType != type )
		{
			this.currentType = type;
		}

		showingCount++;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The banner layout is inflated again on every show; the previous layoutBanner is
				// taken off the main layout before its reference is replaced.
				if( layoutBanner != null )
					mainLayout.removeView(layoutBanner);
				// mainLayout is passed only for layout params; the container is attached by
				// addView below.
				layoutBanner = (ViewGroup) mActivity.getLayoutInflater().inflate(Android_Utils.getLayoutBanner(currentType), mainLayout, false);
				ViewGroup layoutView = (ViewGroup) (layoutBanner).findViewById(Android_Utils.getLayoutViewOuterBanner());
				if( layoutView != null )
				{
					// The scale applies to the outer view holding the banner, not to layoutBanner
					// itself.
					layoutView.setScaleX(scale_banner);
					layoutView.setScaleY(scale_banner);
				}

				currentMopubViewType = mVType;
				// Reports the size type, not the show type, with BANNER_STATE_SHOW.
				f2fextensionInterface.callbackBannerState(currentMopubViewType, BANNER_STATE_SHOW);
				mainLayout.addView(layoutBanner);

				layoutBanner.setVisibility(View.VISIBLE);
				current_state_banner = STATE_BANNER_SHOW;
				refreshBanner(true, mVType);
				// If the activity is paused, onPause hides the container just shown and pauses
				// banner refresh.
				if( isPause ){
					onPause();
				}
			}
		});
	}

	/**
	 * Popup variant: position, size and gravity come from getBannerInfo, and the banner's size
	 * type is read at IDX_TYPE.
	 */
	public void showBannerPopUp(int type ) {

		if( bannerWindow == null ) return;

		final int[] bannerInfo = f2fextensionInterface.getBannerInfo(type);
		String id = getAdsId(bannerInfo[IDX_TYPE],Android_Utils.isTablet());
		if( id.isEmpty() ){
			Log.d(TAG, "Cannot Show banner type : " + type + " the ID : " + bannerInfo + "is Empty") ;
			return;
		}

		Log.d(TAG, "Show Baner type : " + type);
		if( moPubViews[bannerInfo[IDX_TYPE]].size() < MAX_ADS_CACHE )
			cacheBanner(false,bannerInfo[IDX_TYPE]);

		if( this.currentType != type )
		{
			this.currentType = type;
		}

		showingCount ++;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
			public void run() {
				float scale_banner = bannerInfo[IDX_SCALE];
				// Width and height arrive in dp and are converted to pixels for the popup.
				int sizeX = Android_Utils.convertDpToPixel(bannerInfo[IDX_SIZE_W], mActivity);
				int sizeY = Android_Utils.convertDpToPixel(bannerInfo[IDX_SIZE_H], mActivity);
					bannerWindow.setWidth(sizeX);
					bannerWindow.setHeight(sizeY);

					bannerWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				layoutBanner = (ViewGroup) mActivity.getLayoutInflater().inflate(Android_Utils.getLayoutBanner(currentType), mainLayout, false);

				currentMopubViewType = bannerInfo[IDX_TYPE];
				f2fextensionInterface.callbackBannerState(currentMopubViewType, BANNER_STATE_SHOW);

					bannerWindow.setContentView(layoutBanner);
					// Places the popup over mainLayout's window with the given gravity and x, y
					// offsets.
					bannerWindow.showAtLocation(mainLayout, bannerInfo[IDX_GRAVITY], bannerInfo[IDX_POS_X], bannerInfo[IDX_POS_Y]);
					bannerWindow.update();
				layoutBanner.setVisibility(View.VISIBLE);
				current_state_banner = STATE_BANNER_SHOW;
				refreshBanner(true, bannerInfo[IDX_TYPE]);
				if( isPause ){
					onPause();
				}
			}
		});
	}

	/**
	 * Decrements showingCount at once while the teardown runs on the UI thread; with no container
	 * yet, only the pending rotation is cancelled.
	 */
	public void hideBanner()
	{
		Log.d(TAG, "Hide Banner");
		decreaseShowingCount();
		if( layoutBanner != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RemoveBannerFromParent();

					stopRefresh();
					layoutBanner.setVisibility(View.GONE);
					f2fextensionInterface.callbackBannerState(currentMopubViewType, BANNER_STATE_HIDE);
					current_state_banner = STATE_BANNER_HIDDEN;
				}
			});
		}else
		{
			stopRefresh();
		}
	}
	/**
	 * Returns one of the STATE_BANNER_ values: STATE_BANNER_UNKNOW until the first show, then SHOW
	 * or HIDDEN.
	 */
	public int getState()
	{
		return  current_state_banner;
	}

	public void onDestroy()
	{
		// Pending rotation, chained cache loads and failure retries would act on destroyed views.
		mHandlerBanner.removeCallbacksAndMessages(null);
		// Every cached MoPubView is destroyed; the lists themselves are left in place.
		for (int i = 0 ; i < MOPUBVIEWTYPE_COUNT ; i++ ) {
			for (int j = 0; j < moPubViews[i].size(); j++)
				moPubViews[i].get(j).moPubView.destroy();
		}
	}

	/**
	 * Keeps showingCount from going negative when hideBanner is called more often than a show.
	 */
	void decreaseShowingCount(){
		if( showingCount > 0 ){
			showingCount --;
		}
	}

	/**
	 * Returns the size type (MOPUBVIEWTYPE_) of the list that holds the banner, or -1 when the
	 * banner is not held.
	 */
	public int getBannerType(MoPubView banner){
		// Compares by identity and returns the first list holding that exact MoPubView instance.
		for (int i = 0 ; i < MOPUBVIEWTYPE_COUNT ; i++ ) {
			for (int j = 0; j < moPubViews[i].size(); j++) {
				if (moPubViews[i].get(j).moPubView == banner) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Updates only the first entry of the given type holding this MoPubView; a banner missing from
	 * that list is ignored.
	 */
	public void setReadyBanner(MoPubView banner, boolean isReady, int mVType){
		for (int i = 0 ; i < moPubViews[mVType].size(); i++ ) {
			if( moPubViews[mVType].get(i).moPubView == banner ){
				moPubViews[mVType].get(i).isReady = isReady;
				break;
			}
		}
	}

	/**
	 * Searches both lists by identity and returns null for a banner held in neither.
	 */
	BannerState getBannerState(MoPubView banner){
		for (int i = 0 ; i < MOPUBVIEWTYPE_COUNT ; i++ ) {
			for (int j = 0; j < moPubViews[i].size(); j++) {
				if (moPubViews[i].get(j).moPubView == banner) {
					return moPubViews[i].get(j);
				}
			}
		}
		return null;
	}
}
