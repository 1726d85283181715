/*
 * Keeps all ad state in static fields and routes the game's ad calls to banner, interstitial,
 * rewarded-video and grid-promotion objects. setActivity must run first, because init, reInit,
 * onDestroy, openStore and checkNetwork use the stored activity, and setup and teardown are posted
 * to its UI thread. The banner, reward video and regular interstitials are created only when
 * IABManager reports no purchase, while the grid object and cross-promotion interstitial are made
 * either way. Show, cache and reward-video calls do nothing until isInitialized is set. The class
 * also checks connectivity, opens a store page and turns a store price string into an amount plus
 * a currency code.
 */
package com.calvotor.monkeyball;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.inneractive.api.ads.sdk.external.InneractiveAdManager;
import com.calvotor.ptxpromo.GridInterstitial;

import java.util.Currency;
import java.util.Iterator;

public class AdvertisementManager {
    static final String TAG = "MonkeyBall Ads";
    public static Android_BannerAds bannerAds;
    public static SegaGridAds gridAds;
    public static Android_InterstitialAds interAds;
    public static Activity mActivity;
    public static RelativeLayout mLayout;
    public static Android_RewardVideo rewardVideo;
    private static int mParam = 0;
    private static boolean mVisible = false;
    /**
     * Set by initAdvertisement and cleared by reInit and onDestroy; hide calls ignore it and act
     * on whatever objects still exist.
     */
    static boolean isInitialized = false;
    /**
     * Return codes of checkNetwork: 0 for no active network, 1 for any active non-Wi-Fi network, 2
     * for Wi-Fi.
     */
    public static int INTERNET_NOT_AVAILABLE = 0;
    public static int INTERNET_WWAN = 1;
    public static int INTERNET_WIFI = 2;
    /**
     * priceIAP keeps the raw price given to setPriceStringIAP; formatIAP holds the reformatted
     * text that getPriceStringIAP returns, and stays empty until a price other than the empty
     * literal is set.
     */
    static String priceIAP = "";
    static String formatIAP = "";

    public static void setActivity(Activity activity, RelativeLayout relativeLayout) {
        mActivity = activity;
        mLayout = relativeLayout;
    }

    /**
     * Setup is posted to the UI thread, so this returns before any ad object exists.
     */
    public static void init() {
        mActivity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                AdvertisementManager.initAdvertisement();
            }
        });
    }

    public static void reInit() {
        // Acts only after a completed setup; clearing the flag first makes show calls no-ops until
        // the posted rebuild sets it again.
        if (isInitialized) {
            isInitialized = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (AdvertisementManager.interAds != null) {
                        AdvertisementManager.interAds.onDestroy();
                        AdvertisementManager.interAds = null;
                    }
                    // Nulling matters when a purchase is now recorded: initAdvertisement then
                    // builds no new banner, and later banner calls stop at the null check.
                    if (AdvertisementManager.bannerAds != null) {
                        AdvertisementManager.bannerAds.onDestroy();
                        AdvertisementManager.bannerAds = null;
                    }
                    InneractiveAdManager.destroy();
                    AdvertisementManager.initAdvertisement();
                }
            });
        }
    }

    static void initAdvertisement() {
        Log.d("Mopub", "initAdvertisement");
        // The grid object is built once and kept through reInit and onDestroy; its listener is
        // attached only if no purchase existed at that first build.
        if (gridAds == null) {
            gridAds = new SegaGridAds(mActivity, mLayout);
            if (!IABManager.getInstance().IsPurchasedProduct()) {
                // While the grid overlay is up the banner is hidden and paused; onHide shows it
                // again as type 0 and resumes it.
                gridAds.setGridEventListener(new GridInterstitial.GridEventListener() {
                    @Override // com.calvotor.ptxpromo.GridInterstitial.GridEventListener
                    public void onShow() {
                        AdvertisementManager.hideBannerAds();
                        if (AdvertisementManager.bannerAds != null) {
                            AdvertisementManager.bannerAds.onPause();
                        }
                    }

                    @Override // com.calvotor.ptxpromo.GridInterstitial.GridEventListener
                    public void onHide() {
                        AdvertisementManager.showBannerAds(0);
                        if (AdvertisementManager.bannerAds != null) {
                            AdvertisementManager.bannerAds.onResume();
                        }
                    }
                });
            }
        }
        // The guard keeps a repeated call from replacing live ad objects; the cross-promotion
        // interstitial is set up even for buyers.
        if (!isInitialized) {
            isInitialized = true;
            interAds = new Android_InterstitialAds();
            interAds.initInterstitialXPromotion();
            if (!IABManager.getInstance().IsPurchasedProduct()) {
                Log.d("Mopub", "initAdvertisement1");
                rewardVideo = new Android_RewardVideo();
                rewardVideo.initRewardVideo();
                interAds.initInterstitial();
                bannerAds = new Android_BannerAds(mActivity, mLayout);
                bannerAds.cacheBanner(true);
            }
        }
    }

    public static void showGridButton() {
        if (isInitialized && gridAds != null) {
            gridAds.showGridButton();
        }
    }

    public static void hideGridButton() {
        if (gridAds != null) {
            gridAds.hideGridButton();
        }
    }

    public static void cacheBannerAds(boolean firstTime) {
        if (isInitialized && bannerAds != null) {
            bannerAds.cacheBanner(firstTime);
        }
    }

    public static void showBannerAds(int type) {
        // The purchase is rechecked on every call, so banners stop appearing as soon as IABManager
        // reports the product bought, before any reInit.
        if (!IABManager.getInstance().IsPurchasedProduct() && isInitialized && bannerAds != null) {
            bannerAds.showBanner(type);
        }
    }

    public static void hideBannerAds() {
        if (bannerAds != null) {
            bannerAds.hideBanner();
        }
    }

    public static void showRewardVideo() {
        if (isInitialized && rewardVideo != null) {
            rewardVideo.showRewardedVideo();
        }
    }

    public static boolean hasRewardVideo() {
        if (isInitialized && rewardVideo != null) {
            return rewardVideo.hasRewardedVideo();
        }
        // False before setup, and for a manager built after a purchase, since no reward-video
        // object is created then.
        return false;
    }

    public static void loadRewardVideo() {
        if (isInitialized && rewardVideo != null) {
            rewardVideo.loadRewardedVideo();
        }
    }

    public static void showInterstitialAds(int type) {
        if (!IABManager.getInstance().IsPurchasedProduct() && isInitialized && interAds != null) {
            interAds.showMoPubInterstitial(type);
        }
    }

    public static void openStore() {
        // Tries the market scheme handled by the store app first; if no activity can open it, the
        // web page for the same app id is opened instead.
        try {
            mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.ooi.android.smb2")));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.ooi.android.smb2")));
        }
    }

    public static void onPause() {
        if (bannerAds != null) {
            bannerAds.onPause();
        }
    }

    public static void onResume() {
        Log.d("MonkeyBall Ads", "onResume");
        if (bannerAds != null) {
            bannerAds.onResume();
        }
    }

    public static void onDestroy() {
        // Cleared at once so show calls stop immediately, while the SDK teardown waits for the UI
        // thread; gridAds is kept for a later init.
        isInitialized = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (AdvertisementManager.interAds != null) {
                    AdvertisementManager.interAds.onDestroy();
                    AdvertisementManager.interAds = null;
                }
                if (AdvertisementManager.bannerAds != null) {
                    AdvertisementManager.bannerAds.onDestroy();
                    AdvertisementManager.bannerAds = null;
                }
                InneractiveAdManager.destroy();
            }
        });
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
        if (interAds != null) {
            interAds.onStop();
        }
    }

    public static int checkNetwork() {
        // A null connectivity service shows a toast on the UI thread and reports no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return INTERNET_NOT_AVAILABLE;
            }
            // Any active network type other than Wi-Fi, such as mobile or ethernet, is reported as
            // INTERNET_WWAN.
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? INTERNET_WIFI : INTERNET_WWAN;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Toast.makeText(AdvertisementManager.mActivity, "Network Unavailable", Toast.LENGTH_SHORT).show();
            }
        });
        return INTERNET_NOT_AVAILABLE;
    }

    public static void doRemoveAds() {
        System.out.println("doRemoveAds:");
    }

    public static String getPriceStringIAP() {
        return formatIAP;
    }

    /**
     * Splits the price into digits, '.' and ',' (the amount) and every other character (the
     * symbol), keeping each in its original order. For "$1.99" the symbol is "$" and the amount
     * "1.99"; a space such as in "US$ 1.99" ends up in the symbol and makes a match less likely.
     */
    public static void setPriceStringIAP(String price) {
        priceIAP = price;
        String symbol = "";
        String amount = "";
        String currency = "";
        if (priceIAP != "") {
            for (char c : priceIAP.toCharArray()) {
                if ((c < '0' || c > '9') && c != '.' && c != ',') {
                    symbol = symbol + c;
                } else {
                    amount = amount + c;
                }
            }
            // Currency.getAvailableCurrencies exists only from API 19; below that the currency
            // stays empty and the result is the amount followed by a space.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Iterator it = Currency.getAvailableCurrencies().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Currency availableCurrency = (Currency) it.next();
                    // The first currency, in set iteration order, whose symbol in the default
                    // locale equals the collected characters is taken; with no match the code
                    // stays empty.
                    if (availableCurrency.getSymbol().equals(symbol)) {
                        currency = availableCurrency.toString();
                        break;
                    }
                }
            }
            // For example, "€0,99" gives "0,99 EUR" if the euro's symbol in the default locale is
            // "€", and "0,99 " otherwise.
            formatIAP = amount + " " + currency;
        }
    }
}
