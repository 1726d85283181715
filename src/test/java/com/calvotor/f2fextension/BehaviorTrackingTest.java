/*
 * Checks what reaches the AppsFlyer tracker from the ad callbacks, the Android_Analytic entry
 * points and Android_BehaviorTracking's timed events. The AppsFlyerLib event list grows for the
 * whole process, so each check records its size first and reads only the events after it. dump
 * turns those events into one string of names and sorted values for exact comparison. The tracker
 * is a singleton reset by reflection, and the main looper is idled in whole seconds so the timers
 * read exact values.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLib.TrackedEvent;
import com.calvotor.monkeyball.QHelper;
import com.calvotor.monkeyball.R;
import com.calvotor.monkeyball.SharkWrapper;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test starts its own activity; the tracker and ad statics are reset here rather than in a
 * setup method.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorTrackingTest
{
    private SharkWrapper start() throws Exception
    {
        // The one-second idle runs posted start-up work and counts toward the session timers. The
        // tracker is reset afterwards so the test's next getInstance builds a fresh one.
        SharkWrapper activity = Robolectric.buildActivity(SharkWrapper.class).setup().get();
        idle(1);
        newTracker();
        return activity;
    }

    /** The tracker is a singleton whose constructor checks the version: start it afresh. */
    private static void newTracker() throws Exception
    {
        Field f = Android_BehaviorTracking.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle(int seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<TrackedEvent> since(int from)
    {
        List<TrackedEvent> all = AppsFlyerLib.getInstance().getTrackedEvents();
        // A sub-list view starting at from; it is read at once, before more events are added.
        return all.subList(from, all.size());
    }

    private static String dump(List<TrackedEvent> events)
    {
        StringBuilder sb = new StringBuilder();
        for (TrackedEvent e : events)
            sb.append(e.name).append(e.values == null ? null : new TreeMap<>(e.values)).append(';');
        return sb.toString();
    }

    private static MoPubView shownBanner(View v)
    {
        // Depth-first search for the first MoPubView that is actually shown, so hidden cached
        // banners are skipped.
        if (v instanceof MoPubView && v.isShown())
            return (MoPubView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MoPubView m = shownBanner(((ViewGroup) v).getChildAt(i));
                if (m != null)
                    return m;
            }
        return null;
    }

    /** In the game: ad request/impression/click events, the engine's JSON events. */
    @Test
    public void gameAndAdEventsReachTheTracker() throws Exception
    {
        // Earlier tests may have left the ads started: start them afresh with the game.
        Field f = Android_Ads.class.getDeclaredField("isInitialized");
        f.setAccessible(true);
        f.set(null, false);
        // Clearing bannerAds makes the show below create a new banner whose impression is tracked.
        Android_Ads.bannerAds = null;
        int from = AppsFlyerLib.getInstance().getTrackedEvents().size();
        SharkWrapper activity = start();
        assertEquals(activity.getString(R.string.APPSFLYER_DEV_KEY), AppsFlyerLib.getInstance().getDevKey());
        String ads = dump(since(from));
        // Start-up requests both ad kinds, each tagged with its ad_type.
        assertTrue(ads, ads.contains("ad_request{ad_type=interstitial}"));
        assertTrue(ads, ads.contains("ad_request{ad_type=banner_ads}"));

        from = AppsFlyerLib.getInstance().getTrackedEvents().size();
        Android_Ads.showBannerAds(0);
        idle(1);
        // Clicking the shown banner yields ad_clicked straight after its impression.
        shownBanner(activity.getWindow().getDecorView()).performClick();
        Android_Ads.showInterstitialAds(0);
        idle(1);
        ads = dump(since(from));
        assertTrue(ads, ads.contains("ad_impression{ad_type=banner_ads};ad_clicked{ad_type=banner_ads};"));
        assertTrue(ads, ads.contains("ad_impression{ad_type=interstitial};"));

        // A blank stored version makes the fresh tracker's constructor send game_update with the
        // current versionName before the first event.
        QHelper.getInstance().setDefaultSharedPreferences("past_version", "");
        from = AppsFlyerLib.getInstance().getTrackedEvents().size();
        Android_Analytic.trackEventJSON("level_complete", "{\"level\":3}");
        Android_Analytic.trackEvent("app_reopen");
        Android_Analytic.trackEvent("level_start", "level", "4");
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // JSON numbers arrive as doubles (3 becomes 3.0) while key-value pairs stay strings (4). A
        // call with no values is sent with a null map.
        assertEquals("game_update{app_version=" + version + "};level_complete{level=3.0};app_reopen"
                + "null;level_start{level=4};", dump(since(from)));
    }

    /** Timed events carry their timer; a timer not running gives 0; af_purchase the price. */
    @Test
    public void timedEventsCarryTheirTimers() throws Exception
    {
        start();
        Android_BehaviorTracking tracking = Android_BehaviorTracking.getInstance();
        int from = AppsFlyerLib.getInstance().getTrackedEvents().size();
        // One second in start plus four here gives SEC_SINCE_STARTUP=5.
        idle(4);
        tracking.trackEvent("emu_boot", null);
        // pause_start starts the pause timer and is sent with no values.
        tracking.trackEvent("pause_start", "");
        idle(3);
        // Three seconds later pause_duration carries PAUSE_DURATION=3 along with its JSON fields.
        // The second one right after reads 0 because the timer is no longer running.
        tracking.trackEvent("pause_duration", "{\"level\":2}");
        tracking.trackEvent("pause_duration", "{}");
        // session_length is 1 + 4 + 3 = 8 seconds of idling since the activity started.
        tracking.trackEvent("session_length", null);
        // "€1.99" becomes af_currency EUR and af_revenue 1.99 on the purchase event.
        Android_Ads.setPriceStringIAP("€1.99");
        tracking.trackEvent("af_purchase", null);
        assertEquals("emu_boot{SEC_SINCE_STARTUP=5};pause_startnull;pause_duration{PAUSE_DURATION=3, level=2.0};"
                + "pause_duration{PAUSE_DURATION=0};session_length{SESSION_LENGTH=8};"
                + "af_purchase{af_currency=EUR, af_revenue=1.99};", dump(since(from)));
    }

    /** game_update once per new version name; malformed JSON is logged and not sent. */
    @Test
    public void versionEventOnceAndMalformedJson() throws Exception
    {
        SharkWrapper activity = start();
        // Installed version 2.10 against stored 0.9 makes the new tracker send exactly one
        // game_update. A second fresh tracker sends none, so the stored version was updated.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.10";
        QHelper.getInstance().setDefaultSharedPreferences("past_version", "0.9");
        int from = AppsFlyerLib.getInstance().getTrackedEvents().size();
        Android_BehaviorTracking.getInstance();
        assertEquals(1, since(from).size());
        assertEquals("game_update{app_version=2.10};", dump(since(from)));
        newTracker();
        Android_BehaviorTracking tracking = Android_BehaviorTracking.getInstance();
        assertEquals(1, since(from).size());

        ShadowLog.clear();
        // Truncated JSON is logged once under "behavior tracking" with its exception, and no event
        // is sent.
        tracking.trackEvent("level_start", "{\"level\":");
        assertEquals(1, since(from).size());
        assertEquals(1, ShadowLog.getLogsForTag("behavior tracking").size());
        assertNotNull(ShadowLog.getLogsForTag("behavior tracking").get(0).throwable);
    }
}
