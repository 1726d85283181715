/*
 * Static entry point that starts MoPub-mediated advertising for one Android activity and routes
 * banner, interstitial, grid cross-promotion and rewarded-video calls to helper objects, reporting
 * failures through f2fextensionInterface callbacks. setActivity must run before init, because init
 * and the setup it posts dereference mActivity and mLayout. init posts initAdvertisement to the UI
 * thread. That creates the grid once, marks the class initialized and starts the MoPub SDK. The
 * SDK's completion listener then builds the interstitial and reward helpers and, unless a product
 * has been purchased, the banner, and replays any banner sizes queued in the meantime.
 * isInitialized gates most public calls, and onDestroy and reInit clear it. The file also splits a
 * store price string into its number and an ISO currency code.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.sdk.utils.SDKUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesBanner;
import com.mopub.mobileads.GooglePlayServicesInterstitial;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.calvotor.ptxpromo.GridInterstitial;
import com.calvotor.monkeyball.IABManager;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.ResourceBundle;

public class Android_Ads {
    final static String TAG = "f2fextension Ads";
    static final String TAG_SDK_VER = "F2F SDK VERSION";
    /**
     * Shared by every static method and posted-to with runOnUiThread, so it must be set through
     * setActivity before init, reInit or onDestroy run.
     */
    public static Activity mActivity;

    /**
     * A FIFO queue of banner sizes, not a stack: showBannerAds appends sizes while the banner
     * helper is not ready. hideBannerAds and the initialization listener empty it.
     */
    private static List<Integer> mAdsStack = new ArrayList<>();
    /**
     * Becomes true as soon as initialization starts, before MoPub reports completion. Until the
     * listener runs, interAds and bannerAds are still null, so guarded calls fail on their null
     * checks instead.
     */
    private static boolean isInitialized = false;
    private static boolean gridShowBeforeInit = false;
    public static RelativeLayout mLayout;

    public static Android_InterstitialAds interAds;
    public static Android_BannerAds bannerAds;
    public static Android_RewardVideo rewardVideo;
    public static Android_GridAds gridAds;
    /**
     * Read by initRewardVideo inside the SDK completion listener, so setRewardProvider must be
     * called before MoPub finishes initializing. The default 0 selects MoPub. A value other than 0
     * or 1 leaves rewardVideo unchanged and triggers no failure callback.
     */
    public static int android_rewardvideo_provider;

    /**
     * Equals the number of interstitial slot constants below, which run from 0 to 3.
     */
    public static final int NUMBER_INTERS = 4;

    public static final int MOPUB_RV_PROVIDER = 0;
    public static final int IRONSOURCE_RV_PROVIDER = 1;


    /**
     * Slot indexes passed to getAdsId, showInterstitialAds and isInterstitialAdsLoaded. Each one
     * maps to its own phone, tablet and COPPA ad unit keys.
     */
    public static final int MOPUB_INTERSTITIAL_PRESTITIAL = 0;
    public static final int MOPUB_INTERSTITIAL_INTERESTITIAL = 1;
    public static final int MOPUB_INTERSTITIAL_RESUME = 2;
    public static final int MOPUB_INTERSTITIAL_XPROMOTION = 3;


    public static void setActivity(Activity activity , RelativeLayout layout) {
        mActivity = activity;
        mLayout = layout;
    }

    /**
     * The MoPub personal-info manager can be null, for example before the SDK is initialized. In
     * that case this call silently does nothing.
     */
    public static void withdrawConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (null != personalInfoManager) {
            personalInfoManager.revokeConsent();
        }
    }
    /**
     * Returns false when the manager is not available yet, so the caller can tell whether consent
     * was recorded and retry later.
     */
    public static boolean grantConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (null != personalInfoManager) {
            personalInfoManager.grantConsent();
            return true;
        }
        return false;
    }
    /**
     * Can only force GDPR to apply. Passing false does nothing, so it cannot switch GDPR off once
     * forced.
     */
    public static void setGDPRApplicable(boolean isGDPR) {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (null != personalInfoManager) {
            if (isGDPR)
                personalInfoManager.forceGdprApplies();
        }
    }

    /**
     * Calling this more than once is harmless: after the first run, initAdvertisement returns
     * straight after the grid check because isInitialized is already true.
     */
    public static  void init(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                initAdvertisement();
            }
        });
    }

    /**
     * Only acts after a successful init. The flag is cleared synchronously so that the posted
     * initAdvertisement runs the full setup again. rewardVideo is not destroyed here.
     * initRewardVideo replaces it when the provider is 0 or 1.
     */
    public static  void reInit(){
        if (Android_Utils.NO_ADS)
            return;
        if (!isInitialized)
            return;
        isInitialized = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != interAds){
                    interAds.onDestroy();
                    interAds = null;
                }
                if (null != bannerAds){
                    bannerAds.onDestroy();
                    bannerAds = null;
                }
                initAdvertisement();
            }
        });
    }

    /**
     * Chooses an ad unit key by device class, slot, and age gate, using the COPPA variant for
     * under-age users. For example, tablet, slot 2 and under age gives
     * ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA. An unknown slot falls back to the phone
     * prestitial key on both device types, with no age check.
     */
    private static String getAdsId(int _nInterstitial, boolean isTablet) {

        String adsId = "";

        if (isTablet) {
            switch (_nInterstitial) {
                case MOPUB_INTERSTITIAL_PRESTITIAL:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
                    }
                    break;
                case MOPUB_INTERSTITIAL_INTERESTITIAL:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERSTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERSTITIAL_COPPA);
                    }
                    break;
                case MOPUB_INTERSTITIAL_RESUME:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
                    }
                    break;
                case MOPUB_INTERSTITIAL_XPROMOTION:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
                    }
                    break;
                default:
                    adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
                    break;
            }
        } else {
            switch (_nInterstitial) {
                case MOPUB_INTERSTITIAL_PRESTITIAL:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
                    }
                    break;
                case MOPUB_INTERSTITIAL_INTERESTITIAL:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERSTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERSTITIAL_COPPA);
                    }
                    break;
                case MOPUB_INTERSTITIAL_RESUME:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
                    }
                    break;
                case MOPUB_INTERSTITIAL_XPROMOTION:
                    if (Android_AgeGate.isEnoughtAge()) {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
                    } else {
                        adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
                    }
                    break;
                default:
                    adsId = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
                    break;
            }
        }
        return adsId;
    }

    private static void initAdvertisement() {
        if (Android_Utils.NO_ADS)
            return;
        // The grid is built even when ads are already initialized. Its listener pauses the banner
        // while the grid is on screen, resumes it afterwards, and reports 1 for shown and 0 for
        // hidden.
        if (null == gridAds) {
            gridAds = new Android_GridAds(mActivity, mLayout);
            gridAds.setGridEventListener(new GridInterstitial.GridEventListener() {
                @Override
                public void onShow() {
                    if (null != bannerAds)
                        bannerAds.onPause();
                    f2fextensionInterface.CallbackGridAds(1);
                }

                @Override
                public void onHide() {
                    if (null != bannerAds)
                        bannerAds.onResume();
                    f2fextensionInterface.CallbackGridAds(0);
                }
            });
        }
        if (isInitialized)
            return;

        // Set before the asynchronous SDK start so that overlapping init calls return early
        // instead of starting MoPub twice.
        isInitialized = true;
        // MoPub is started with the regular interstitial ad unit for the current device and age,
        // so the age gate must already be settled by this point.
        String strInitId = getAdsId(MOPUB_INTERSTITIAL_INTERESTITIAL, Android_Utils.isTablet());

        List<String> networksToInit = new ArrayList<String>();
        networksToInit.add("com.mopub.mobileads.AppLovinCustomEventRewardedVideo");
        networksToInit.add("com.mopub.mobileads.AdColonyRewardedVideo");
        networksToInit.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
        networksToInit.add("com.mopub.mobileads.MillennialRewardedVideo");
        networksToInit.add("com.mopub.mobileads.TapjoyRewardedVideo");
        networksToInit.add("com.mopub.mobileads.UnityRewardedVideo");
        networksToInit.add("com.mopub.mobileads.VungleRewardedVideo");
        networksToInit.add("com.mopub.mobileads.FacebookRewardedVideo");

        // npa=1 is sent only when the user is in a consent country and is not old enough. The same
        // extras go to the banner, interstitial and rewarded mediation settings.
        Bundle extras = new Bundle();
        if (f2fextensionInterface.isConsentCountry())
            if (!f2fextensionInterface.isEnoughtAge())
                extras.putString("npa", "1");

        /**
         * This line include all mediation for RV , Interstitial and Banner Ads
         */
        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(strInitId)
                .withMediationSettings(new GooglePlayServicesBanner.GooglePlayServicesMediationSettings(extras)
                        , new GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings(extras)
                        , new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
                .build();

        // The order matters. The cross-promotion interstitial and the rewarded video are set up
        // before the purchase check, so they stay available after a purchase. The regular
        // interstitial and the banner are set up after it.
        MoPub.initializeSdk(mActivity, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                f2fextensionInterface.checkConsentGDPR(1);

                /**
                 * Log all SDK version for debug and update
                 */
                printfSDK();

                /**
                 * Init Interstitial Ads
                 */
                interAds = new Android_InterstitialAds();
                /*
                 * Init XPromotion Interstitial
                 */
                interAds.initInterstitialXPromotion();

                /**
                 * Init Reward Video
                 */
                initRewardVideo();


                // After a purchase the listener stops here: bannerAds stays null, and queued
                // banner sizes are left unreplayed.
                if (IABManager.getInstance().IsPurchasedProduct()){
                    return;
                }

                /**
                 * Init Interstitial Ads using Mopub
                 */
                interAds.initInterstitial();

                /**
                 * Init Banner Ads using Mopub
                 */
                bannerAds = new Android_BannerAds(mActivity,mLayout);
                bannerAds.cacheBanner(true);


                // Banner sizes requested before initialization finished are replayed here in
                // request order, then dropped. hideBannerAds empties this queue, so a hide issued
                // before init cancels earlier shows. Only the sizes queued so far are replayed: a
                // replay after onDestroy queues its size again, and that one is dropped too.
                if (!mAdsStack.isEmpty()) {
                    for (int i=0, n=mAdsStack.size();i<n;i++) {
                        showBannerAds(mAdsStack.get(i));
                    }
                }
                mAdsStack.clear();
            }
        });
    }


    /**
     * Does nothing before init. Each helper is null-checked because the banner is never created
     * after a purchase.
     */
    public static void onPause() {
        if (Android_Utils.NO_ADS)
            return;
        if (!isInitialized)
            return;
        if (null != bannerAds)
            bannerAds.onPause();

        if (null != rewardVideo)
            rewardVideo.onPause();

    }

    /**
     * No isInitialized check here; each helper is simply null-checked, so a resume before setup
     * does nothing.
     */
    public static void onResume() {
        if (Android_Utils.NO_ADS)
            return;
        Log.d(TAG, "onResume");

        if (null != bannerAds)
            bannerAds.onResume();
        if (null != rewardVideo)
            rewardVideo.onResume();
    }

    /**
     * The flag is cleared at once, so guarded calls fail immediately while teardown waits on the
     * UI thread. rewardVideo is destroyed but keeps its reference, so the reward methods rely on
     * isInitialized to refuse it.
     */
    public static void onDestroy() {
        if (Android_Utils.NO_ADS)
            return;
        isInitialized = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != interAds) {
                    interAds.onDestroy();
                    interAds = null;
                }
                if (null != bannerAds) {
                    bannerAds.onDestroy();
                    bannerAds = null;
                }
                if (null != rewardVideo) {
                    rewardVideo.onDestroy();
                }
            }
        });
    }

    /**
     * Forwards the stop to the interstitial and reward helpers when they exist. The banner is not
     * stopped here.
     */
    public static void onStop(Activity activity) {
        if (Android_Utils.NO_ADS)
            return;


        if (null != interAds)
            interAds.onStop();

        if (null != rewardVideo)
            rewardVideo.onStop();
    }

    public static void onStart(Activity activity) {
        if (Android_Utils.NO_ADS)
            return;
    }
    /**
     * Showing requires completed initialization, while hiding only needs the grid object, so
     * hiding works even after onDestroy.
     */
    public static void showGridButton() {
        if (isInitialized && null != gridAds) {
            gridAds.showGridButton();
        }
    }

    public static void hideGridButton() {
        if (null != gridAds)
            gridAds.hideGridButton();
    }

    public static boolean isGridVisible() {
        if (null != gridAds)
            return gridAds.isGridVisible();
        else
            return false;
    }

    /**
     * These setters write static settings on Android_GridAds, so they can be called before the
     * grid object exists.
     */
    public static void setGridPos(int pos )
    {
        Android_GridAds.setGridPos(pos);
    }
    public static void setGridRouter(String router)
    {
        Android_GridAds.setGridRouter(router);
    }
    public static void setGridSize(int width , int height)
    {
        Android_GridAds.setGridSize(width,height);
    }

    /**
     * When the banner helper is not ready, the caller gets a -1 / BANNER_STATE_INIT_FAILED
     * callback instead of a cache request.
     */
    public static void cacheBannerAds(boolean is_tablet) {

        if (isInitialized && null != bannerAds)
            bannerAds.cacheBanner(is_tablet);
        else
            f2fextensionInterface.callbackBannerState(-1, Android_BannerAds.BANNER_STATE_INIT_FAILED);

    }

    /**
     * After a purchase this returns silently. When the banner is ready it shows as a popup or
     * inline, depending on USE_POPUP_WINDOW. Otherwise the size is queued for replay and
     * INIT_FAILED is reported at once, so a caller can see a failure callback followed later by
     * the banner appearing.
     */
    public static void showBannerAds(int _nSize) {
        if (Android_Utils.NO_ADS)
            return;
        if (IABManager.getInstance().IsPurchasedProduct()){
            return;
        }
        if (isInitialized && null != bannerAds) {
            if (Android_Utils.USE_POPUP_WINDOW) {
                bannerAds.showBannerPopUp(_nSize);
            } else {
                bannerAds.showBanner(_nSize);
            }
        } else {
            mAdsStack.add(_nSize);
            f2fextensionInterface.callbackBannerState(-1, Android_BannerAds.BANNER_STATE_INIT_FAILED);
        }
    }

    public static void hideBannerAds() {
        // The queue is cleared first, so a hide cancels every pending show even when no banner
        // exists yet.
        mAdsStack.clear();
        if (null != bannerAds)
            bannerAds.hideBanner();
        else
            f2fextensionInterface.callbackBannerState(-1, Android_BannerAds.BANNER_STATE_INIT_FAILED);
    }

    /**
     * Returns STATE_BANNER_UNKNOW until the banner helper exists, including always after a
     * purchase.
     */
    public static int getBannerAdsState() {
        if (null != bannerAds) {
            return bannerAds.getState();
        } else {
            return Android_BannerAds.STATE_BANNER_UNKNOW;
        }
    }

    // reward
    private static void initRewardVideo() {
        if (Android_Utils.NO_ADS)
            return;
        // Starts as true so that an unrecognized provider id sends no failure callback. Only a
        // known provider whose setup returns false triggers REWARDEDVIDEO_INIT_FAILED.
        boolean isInit = true;
        if (android_rewardvideo_provider == MOPUB_RV_PROVIDER) {
            //Mopub reward
            rewardVideo = new MopubRewardVideo();
            isInit = rewardVideo.initRewardVideo(mActivity);
        } else if (android_rewardvideo_provider == IRONSOURCE_RV_PROVIDER) {
            // Ironsource reward
            rewardVideo = new IronSourceRewardVideo();
            isInit = rewardVideo.initRewardVideo(mActivity);
        }

        if (!isInit)
            f2fextensionInterface.rewardedVideoAdsCallBack(Android_RewardVideo.REWARDEDVIDEO_INIT_FAILED, 0.0F, "");

    }

    /**
     * When the reward helper is not ready, this reports REWARDEDVIDEO_INIT_FAILED with amount 0.0
     * and an empty string, the same failure payload that loadRewardVideo uses.
     */
    public static void showRewardVideo() {
        if (isInitialized == false || null == rewardVideo) {
            f2fextensionInterface.rewardedVideoAdsCallBack(Android_RewardVideo.REWARDEDVIDEO_INIT_FAILED, 0.0F, "");
            return;
        }
        rewardVideo.showRewardedVideo();
    }

    /**
     * Returns false whenever initialization is not active, so a video that stays cached after
     * onDestroy is never reported as available.
     */
    public static boolean hasRewardVideo() {

        if (isInitialized == false || null == rewardVideo)
            return false;
        return rewardVideo.hasRewardedVideo();
    }

    public static void loadRewardVideo() {
        if (isInitialized == false || null == rewardVideo) {
            f2fextensionInterface.rewardedVideoAdsCallBack(Android_RewardVideo.REWARDEDVIDEO_INIT_FAILED, 0.0F, "");
            return;
        }
        rewardVideo.loadRewardedVideo();
    }


    public static void setRewardProvider(int provider_id) {
        android_rewardvideo_provider = provider_id;
    }


    /**
     * The order of checks is: no-ads flag, then readiness (failure reported with the requested
     * slot), then the purchase check. The cross-promotion slot is exempt from the purchase check.
     * Purchased users get no callback for the other slots.
     */
    public static void showInterstitialAds(int nNum) {
        if (Android_Utils.NO_ADS)
            return;
        if (!isInitialized || null == interAds) {
            f2fextensionInterface.callbackInterstitialAds(nNum, Android_InterstitialAds.INTERS_INIT_FAILED);
            return;
        }
        // The cross-promotion interstitial is shown even after a purchase
        if (nNum == MOPUB_INTERSTITIAL_XPROMOTION) {
            interAds.showMoPubInterstitial(nNum);
            return;
        }
        if (IABManager.getInstance().IsPurchasedProduct()) {
            return;
        }
        interAds.showMoPubInterstitial(nNum);
    }

    /**
     * Both queries return false rather than throwing when the interstitial helper is missing.
     */
    public static boolean isInterstitialAdsDisplay() {
        if (!isInitialized || null == interAds) {
            return false;
        }
        return interAds.isInterstitialDisplay();
    }

    public static boolean isInterstitialAdsLoaded(int _nInterstitial) {
        if (!isInitialized || null == interAds) {
            return false;
        }
        return interAds.isInterstitialLoaded(_nInterstitial);
    }

    /**
     * Holds the parsed price: priceIAP is the raw string, numberIAP its digits and separators,
     * currencyIAP the ISO code, and formatIAP the number and code joined by a space.
     */
    static String priceIAP = "";
    static String currencyIAP = "";
    static String formatIAP = "";
    static String numberIAP = "";
    /**
     * Only writes a line to standard output. It changes no ad state.
     */
    public static void doRemoveAds()
    {
        System.out.println("doRemoveAds:");
    }
    static public String getPriceStringIAP()
    {
        return formatIAP;
    }

    static public String getCurrencyIAP()
    {
        return currencyIAP;
    }

    static public String getNumberIAP()
    {
        return numberIAP;
    }
    /**
     * Characters 0-9, '.' and ',' go to the number; every other character, spaces included, goes
     * to the symbol. For "$4.99" the number is "4.99" and the symbol is "$", which is matched
     * exactly against each currency's default-locale symbol. A match such as USD gives "4.99 USD".
     * For "4,99 €" the symbol is " €" with its leading space, so nothing matches and the format
     * becomes "4,99 " with an empty currency.
     */
    public static void setPriceStringIAP(String priceStringIap)
    {
        priceIAP = priceStringIap;
        // An empty input returns early and leaves the previously parsed values untouched.
        if("".equals(priceIAP))return;
        String currencyStringIAP = "";
        String strNumber = "";
        for(char c: priceIAP.toCharArray()) {
            if ((c >= '0' && c <= '9') || (c == '.') || (c == ',')){
                strNumber = strNumber + c;
            }
            else{
                currencyStringIAP = currencyStringIAP + c;
            }
        }
        String currencyAs3 = "";
        // Currency.getAvailableCurrencies needs API 19. On older devices the lookup is skipped and
        // the currency stays empty. When several currencies share a symbol, the first one the set
        // yields is used.
        if (Build.VERSION.SDK_INT >= 19){
            for(Currency currency: Currency.getAvailableCurrencies()){
                if (currency.getSymbol().equals(currencyStringIAP)) {
                    currencyAs3 = currency.toString();
                    break;
                }
            }
        }
        currencyIAP = currencyAs3;
        numberIAP = strNumber;
        formatIAP = strNumber + " " + currencyAs3;

    }

    /**
     * Logs library versions at verbose level once MoPub has initialized. Some versions come from
     * the libraries at runtime, while others are fixed strings that must be edited by hand when a
     * dependency changes.
     */
    public static void printfSDK() {
        if (Android_Utils.NO_ADS)
            return;
        Log.v(TAG_SDK_VER, "Appflyer sdk version :" + AppsFlyerLib.getInstance().getSdkVersion());
        Log.v(TAG_SDK_VER, "Mopub sdk version :5.5.0");
        String strAdmobVer = "";
        String strGoogleBaseVer = "";
        // The Play services versions are read from the "version" key of the play-services-ads and
        // play-services-base resource bundles, and "UNKNOWN" is logged when a bundle reference is
        // null.
        final ResourceBundle bundleAdmob = ResourceBundle.getBundle("play-services-ads");
        if (bundleAdmob != null) {
            strAdmobVer = bundleAdmob.getString("version");
        } else {
            strAdmobVer = "UNKNOWN";
        }
        final ResourceBundle bundleBase = ResourceBundle.getBundle("play-services-base");
        if (bundleBase != null) {
            strGoogleBaseVer = bundleBase.getString("version");
        } else {
            strGoogleBaseVer = "UNKNOWN";
        }
        Log.v(TAG_SDK_VER, "Admob sdk version :" + (strAdmobVer));
        Log.v(TAG_SDK_VER, "Google Base sdk version :" + (strGoogleBaseVer));
        Log.v(TAG_SDK_VER, "Facebook sdk version :5.1.0");
        Log.v(TAG_SDK_VER, "Unity sdk version :" + UnityAds.getVersion());
        Log.v(TAG_SDK_VER, "AdColony sdk version :3.3.7");
        Log.v(TAG_SDK_VER, "Vungle sdk version :6.3.24");
        Log.v(TAG_SDK_VER, "Applovin sdk version :9.1.3");
        Log.v(TAG_SDK_VER, "Oath sdk version :6.8.2-d27bed1");
        Log.v(TAG_SDK_VER, "Inneractive sdk version :REMOVE");
        Log.v(TAG_SDK_VER, "Appnext sdk version :REMOVE");
        Log.v(TAG_SDK_VER, "Crashlytics sdk version :2.9.8");
        Log.v(TAG_SDK_VER, "Ironsource sdk version :" + SDKUtils.getSDKVersion());
        Log.v(TAG_SDK_VER, "Aerserv sdk version :2.41.1");
        Log.v(TAG_SDK_VER, "Tapjoy sdk version :12.2.0");
        Log.v(TAG_SDK_VER, "Inmobi sdk version :" + InMobiSdk.getVersion());
    }
}
