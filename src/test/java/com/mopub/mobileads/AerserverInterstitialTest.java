/*
 * Runs the AerServ adapter against a listener that records each MoPub callback by name, so the
 * order of callbacks can be checked in one list. A load with empty extras fails first, and a load
 * with a placement then shows, is tapped and is closed. After that the test feeds AerServ events
 * straight into the adapter, then invalidates a fresh load before its result arrives and expects
 * nothing more.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.aerserv.sdk.AerServEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AerServ interstitial adapter as MoPub's mediation drives it. */
@RunWith(RobolectricTestRunner.class)
public class AerserverInterstitialTest
{
    @Test
    public void loadsWithPlacementAndPassesEventsOn()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Failures add the error code's name, so a configuration failure shows up as
        // ADAPTER_CONFIGURATION_ERROR beside the plain event words.
        final List<String> heard = new ArrayList<>();
        CustomEventInterstitial.CustomEventInterstitialListener listener = new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { heard.add("loaded"); }
            public void onInterstitialFailed(MoPubErrorCode code) { heard.add(code.name()); }
            public void onInterstitialShown() { heard.add("shown"); }
            public void onInterstitialClicked() { heard.add("clicked"); }
            public void onInterstitialDismissed() { heard.add("dismissed"); }
        };
        Map<String, String> placement = Collections.singletonMap("placement_id", "1001");
        AerserverInterstitial ad = new AerserverInterstitial();
        // No placement_id in the extras, which accounts for the ADAPTER_CONFIGURATION_ERROR at the
        // head of the expected list.
        ad.loadInterstitial(activity, listener, null, Collections.<String, String>emptyMap());
        ad.loadInterstitial(activity, listener, null, placement);
        // The AerServ interstitial posts its events to a main-looper Handler, so nothing reaches
        // the listener until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ad.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> close = new ArrayList<>();
        // The close view is found by its content description; tapping its parent is expected to
        // give clicked, and tapping the view itself dismissed.
        activity.getWindow().getDecorView().findViewsWithText(close, "close ad", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) close.get(0).getParent()).performClick();
        close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Show posts both AD_IMPRESSION and AD_COMPLETED, yet only one "shown" is expected, so the
        // adapter must pass that pair on as a single callback.
        assertEquals(Arrays.asList("ADAPTER_CONFIGURATION_ERROR", "loaded", "shown", "clicked", "dismissed"), heard);
        // Closed before the video completes: shown on the impression, no completion needed.
        heard.clear();
        // These are called directly, as the SDK would, with no AD_COMPLETED in between.
        ad.onAerServEvent(AerServEvent.AD_IMPRESSION, Collections.emptyList());
        ad.onAerServEvent(AerServEvent.AD_DISMISSED, Collections.emptyList());
        assertEquals(Arrays.asList("shown", "dismissed"), heard);

        // Invalidated before its load reports: killed, silent from then on; twice is harmless.
        heard.clear();
        // This load posts AD_LOADED, which is still queued when onInvalidate runs.
        ad.loadInterstitial(activity, listener, null, placement);
        ad.onInvalidate();
        // A second invalidate must not throw.
        ad.onInvalidate();
        // The empty list below means the queued AD_LOADED never reaches the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), heard);
    }
}
