/*
 * Starts the game activity under Robolectric and drives the static Android_Ads API to check
 * banners, interstitial slots, reward video providers, the grid button, MoPub consent and price
 * parsing. The ads keep their state in statics that outlive a test, so start resets them by
 * reflection before each setup and tearDown calls onDestroy afterwards. All timing runs on the
 * paused main looper: idle advances its clock, so delays such as the 10 s banner rotation, the 3 s
 * banner retry and the 10 s interstitial retry are checked to the millisecond.
 */
package com.calvotor.f2fextension;

import static com.calvotor.f2fextension.Android_Ads.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.monkeyball.IABManager;
import com.calvotor.monkeyball.SharkWrapper;
import com.calvotor.ptxpromo.PTXPromo;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ads as the game starts them (Android_F2F.initActivity -> Android_Ads). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /** Clears what earlier tests left in the statics, starts the game, lets MoPub finish. */
    private static ActivityController<SharkWrapper> start() throws Exception
    {
        // Private statics are reached by reflection; clearing isInitialized and the ads stack
        // makes this setup run the full initialisation again.
        Field f = Android_Ads.class.getDeclaredField("isInitialized");
        f.setAccessible(true);
        f.set(null, false);
        f = Android_Ads.class.getDeclaredField("mAdsStack");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        gridAds = null;
        PTXPromo.Config = null;
        // rewardVideoByProvider switches the provider, so each start puts MoPub back first.
        setRewardProvider(MOPUB_RV_PROVIDER);
        ActivityController<SharkWrapper> c = Robolectric.buildActivity(SharkWrapper.class).setup();
        idle(0);
        return c;
    }

    /** Ends with the ads torn down as the game's onDestroy does, for whatever starts next. */
    @After
    public void tearDown()
    {
        // mActivity is null when no game was started, so there is nothing to tear down.
        if (mActivity != null)
            onDestroy();
    }

    private static void idle(long ms)
    {
        // idleFor moves the looper clock forward by ms and runs every task due by then; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MoPubView shownBanner()
    {
        // Each cached banner is a child of native_outer_view and at most one is visible; the
        // MoPubView inside that child is returned, or null when none is visible.
        ViewGroup outer = bannerAds.layoutBanner.findViewById(R.id.native_outer_view);
        for (int i = 0; i < outer.getChildCount(); i++)
            if (outer.getChildAt(i).getVisibility() == View.VISIBLE)
                return outer.getChildAt(i).findViewById(R.id.banner_mopubview);
        return null;
    }

    private static int colour(View v)
    {
        // The tests use the banner's ColorDrawable colour as a marker: it changes when a load
        // completes.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static View find(Activity a, String description)
    {
        ArrayList<View> found = new ArrayList<>();
        // Matches by content description anywhere in the window, so dialogs and overlays are found
        // as well.
        a.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the "X" of the full-screen ad; false when none is shown. */
    private static boolean closeAd(Activity a)
    {
        View x = find(a, "close ad");
        if (x != null)
            x.performClick();
        // Running the looper here lets the dismissal callbacks finish before the caller checks
        // slot state.
        idle(0);
        return x != null;
    }

    @Test
    public void bannerShowRotatePauseHide() throws Exception
    {
        ActivityController<SharkWrapper> c = start();
        // The banner is laid out under mLayout at once, and its first load uses the banner-320x50
        // unit.
        showBannerAds(2);
        idle(0);
        ViewGroup layout = bannerAds.layoutBanner;
        assertSame(mLayout, layout.getParent());
        assertEquals(Android_BannerAds.STATE_BANNER_SHOW, getBannerAdsState());
        MoPubView first = shownBanner();
        assertEquals("banner-320x50", first.getAdUnitId());
        // After 10 s the rotation puts up another cached banner.
        idle(10000);
        MoPubView second = shownBanner();
        assertNotSame(first, second);
        assertEquals(0, bannerAds.getBannerType(second)); // its size type, not its place in the cache

        // While paused the layout is GONE and the rotation stops: 20 s later the same banner is
        // still shown.
        c.pause();
        assertEquals(View.GONE, layout.getVisibility());
        idle(20000);
        assertSame(second, shownBanner());
        c.resume();
        assertEquals(View.VISIBLE, layout.getVisibility());
        // After resume the next 10 s rotation goes back to the first banner.
        idle(10000);
        assertSame(first, shownBanner());

        // Hiding detaches the layout from its parent rather than only setting it invisible.
        hideBannerAds();
        assertNull(layout.getParent());
        assertEquals(Android_BannerAds.STATE_BANNER_HIDDEN, getBannerAdsState());
    }

    @Test
    public void bannerQueuedBeforeInitAndFailedLoadsRetried() throws Exception
    {
        ActivityController<SharkWrapper> c = start();
        // Before MoPub finishes a request is queued and replayed; a hide cancels it.
        reInit();
        showBannerAds(2);
        hideBannerAds();
        idle(0);
        // The state stays 0 because the hide dropped the queued show before the init finished and
        // replayed it.
        assertEquals(0, getBannerAdsState());
        reInit();
        showBannerAds(2);
        // Still queued: bannerAds only exists once the init completes at the next idle.
        assertNull(bannerAds);
        idle(0);
        MoPubView first = shownBanner();

        // The rotation reloads the banner it takes down; a failed load is tried again 3 s later.
        first.setAdUnitId("");
        // The blank unit id makes the reload that the rotation starts on first fail.
        idle(10000);
        assertNotSame(first, shownBanner());
        first.setAdUnitId("banner-320x50");
        int before = colour(first);
        // The retry is due 3000 ms after the failure: at 2999 ms the colour is unchanged, and one
        // more millisecond triggers the reload.
        idle(2999);
        assertEquals(before, colour(first));
        idle(1);
        assertNotEquals(before, colour(first));

        // A load failing while paused waits for the resume, then 3 s.
        first.setAdUnitId("");
        // This load fails at once, and the retry timer is paused before it fires.
        first.loadAd();
        c.pause();
        idle(3000);
        first.setAdUnitId("banner-320x50");
        before = colour(first);
        // 10 s while paused bring no retry; only the resume restarts the 3 s wait.
        idle(10000);
        assertEquals(before, colour(first));
        c.resume();
        idle(3000);
        assertNotEquals(before, colour(first));

        // Destroyed before MoPub finishes: the queued show is dropped when it finishes.
        reInit();
        showBannerAds(2);
        onDestroy();
        // Nothing is asserted here; the replay after onDestroy only has to run without throwing.
        idle(0);
    }

    @Test
    public void interstitialSlotsReloadAndPurchase() throws Exception
    {
        SharkWrapper a = start().get();
        // MoPub was initialised with the interstitial unit id, and every slot from 0 to
        // NUMBER_INTERS - 1 is loaded when start returns.
        assertEquals("interstitial", MoPub.getSdkConfiguration().getAdUnitId());
        for (int i = 0; i < NUMBER_INTERS; i++)
            assertTrue(isInterstitialAdsLoaded(i));
        // Dismissal reloads a slot at once, but not the cross-promotion slot.
        showInterstitialAds(1);
        assertTrue(isInterstitialAdsDisplay());
        idle(0);
        // Showing uses up the slot, which stays unloaded until the ad is closed.
        assertFalse(isInterstitialAdsLoaded(1));
        assertTrue(closeAd(a));
        assertFalse(isInterstitialAdsDisplay());
        assertTrue(isInterstitialAdsLoaded(1));
        showInterstitialAds(3);
        idle(0);
        assertTrue(closeAd(a));
        // Slot 3 is the cross-promotion slot: closing it leaves it empty until a show request
        // refreshes it.
        assertFalse(isInterstitialAdsLoaded(3));
        showInterstitialAds(3); // not ready: refreshed
        assertFalse(isInterstitialAdsDisplay());
        idle(0);
        assertTrue(isInterstitialAdsLoaded(3));

        // A failed load is tried again 10 s later, though another slot is dismissed meanwhile.
        MoPubInterstitial failed = new MoPubInterstitial(a, "interstitial");
        failed.setInterstitialAdListener(interAds);
        failed.setLocalExtras(Collections.<String, Object>singletonMap(Android_InterstitialAds.EXTRAS_KEY, 0));
        interAds.onInterstitialFailed(failed, MoPubErrorCode.NETWORK_NO_FILL);
        long failedAt = SystemClock.uptimeMillis();
        showInterstitialAds(1);
        idle(0);
        assertTrue(closeAd(a));
        // Idles to 9999 ms after the failure, minus the time already spent on slot 1, so the retry
        // has not yet run; the next millisecond makes it due.
        idle(failedAt + 9999 - SystemClock.uptimeMillis());
        assertFalse(failed.isReady());
        idle(1);
        assertTrue(failed.isReady());

        // After the remove-ads purchase only the cross-promotion slot is left.
        IABManager.getInstance().SavePurchasedProduct(true);
        try {
            reInit();
            idle(0);
            // After the purchase no banner is created and the regular slots are neither loaded nor
            // shown.
            showBannerAds(2);
            assertNull(bannerAds);
            assertFalse(isInterstitialAdsLoaded(1));
            showInterstitialAds(1);
            assertFalse(isInterstitialAdsDisplay());
            showInterstitialAds(3);
            idle(0);
            assertTrue(closeAd(a));
        } finally {
            IABManager.getInstance().SavePurchasedProduct(false);
        }
    }

    @Test
    public void rewardVideoByProvider() throws Exception
    {
        SharkWrapper a = start().get();
        // With the provider reset in start, init builds the MoPub reward video.
        assertTrue(rewardVideo instanceof MopubRewardVideo);
        assertTrue(hasRewardVideo());
        showRewardVideo();
        idle(0);
        // Showing the video consumes it until a new one loads.
        assertFalse(hasRewardVideo());
        assertTrue(closeAd(a));

        // The provider is read on init, so the switch only takes effect after reInit.
        setRewardProvider(IRONSOURCE_RV_PROVIDER);
        reInit();
        idle(0);
        assertTrue(rewardVideo instanceof IronSourceRewardVideo);
        assertTrue(hasRewardVideo());
        setRewardProvider(MOPUB_RV_PROVIDER);
        onDestroy(); // not initialised
        assertFalse(hasRewardVideo());
    }

    @Test
    public void gridButtonSettingsAndBannerPause() throws Exception
    {
        // Grid settings are given before start so that init copies them into PTXPromo.Config;
        // POS_BOTTOM_LEFT arrives there as 9.
        setGridPos(Android_GridAds.POS_BOTTOM_LEFT);
        setGridSize(40, 30);
        setGridRouter("grid_router");
        SharkWrapper a = start().get();
        assertEquals(9, PTXPromo.Config.GridButtonPosition);
        assertEquals(new Point(40, 30), PTXPromo.Config.GridButtonSize);
        assertEquals("grid_router", PTXPromo.Config.RouterPropertyName);
        showBannerAds(2);
        showGridButton();
        assertTrue(isGridVisible());
        View button = find(a, "grid button");
        assertEquals(View.VISIBLE, button.getVisibility());
        // The grid on screen pauses the banner; back closes it and the banner comes back.
        button.performClick();
        assertTrue(Android_GridAds.isGridShown());
        assertEquals(View.GONE, bannerAds.layoutBanner.getVisibility());
        a.onBackPressed();
        assertFalse(Android_GridAds.isGridShown());
        assertEquals(View.VISIBLE, bannerAds.layoutBanner.getVisibility());
        hideGridButton();
        assertFalse(isGridVisible());
        assertEquals(View.GONE, button.getVisibility());
        // A hide while the button still loads keeps it hidden.
        gridAds = null;
        reInit();
        showGridButton();
        hideGridButton();
        idle(2000);
        assertFalse(isGridVisible());
    }

    @Test
    public void consentOnMoPub() throws Exception
    {
        start();
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        assertTrue(grantConsent());
        assertEquals(ConsentStatus.EXPLICIT_YES, manager.getPersonalInfoConsentStatus());
        withdrawConsent();
        assertEquals(ConsentStatus.EXPLICIT_NO, manager.getPersonalInfoConsentStatus());
        // Setting GDPR applicability goes through to MoPub's personal info manager.
        setGDPRApplicable(true);
        assertTrue(manager.gdprApplies());
    }

    @Test
    public void priceStringSplitsNumberAndCurrency()
    {
        // "$1.99" splits into the number "1.99" and the currency code "USD", and the price string
        // is rebuilt as number, space, code.
        setPriceStringIAP("$1.99");
        assertEquals("1.99", getNumberIAP());
        assertEquals("USD", getCurrencyIAP());
        assertEquals("1.99 USD", getPriceStringIAP());
    }
}
