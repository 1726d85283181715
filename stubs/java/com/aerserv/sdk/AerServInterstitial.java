// Stand-in for the AerServ SDK's AerServInterstitial (outside SDK, not available here): loads on
// creation when the placement id is not empty and reports AerServEvent values on the main looper.
// show puts a plain coloured full-screen view over the activity (a zero-length video: impression and
// completion at once); a tap on it is a click, its "X" dismisses it.
package com.aerserv.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.StandInAdScreen;

import java.util.Collections;
import java.util.List;

public class AerServInterstitial {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AerServConfig config;
    private boolean loaded;
    private boolean killed;
    private StandInAdScreen screen;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.placementId != null && !config.placementId.isEmpty()) {
            loaded = true;
            report(AerServEvent.AD_LOADED, Collections.emptyList());
        } else {
            report(AerServEvent.AD_FAILED, Collections.<Object>singletonList("no placement id"));
        }
    }

    public void show() {
        if (!loaded || killed)
            return;
        loaded = false;
        screen = StandInAdScreen.show(config.context, Color.rgb(90, 40, 160), new Runnable() {
            @Override
            public void run() {
                report(AerServEvent.AD_CLICKED, Collections.emptyList());
            }
        }, new Runnable() {
            @Override
            public void run() {
                screen = null;
                report(AerServEvent.AD_DISMISSED, Collections.emptyList());
            }
        });
        if (screen != null) {
            report(AerServEvent.AD_IMPRESSION, Collections.emptyList());
            report(AerServEvent.AD_COMPLETED, Collections.emptyList());
        }
    }

    public void kill() {
        killed = true;
        loaded = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (screen != null) {
            screen.close();
            screen = null;
        }
    }

    private void report(final AerServEvent event, final List<Object> args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!killed && config.eventListener != null)
                    config.eventListener.onAerServEvent(event, args);
            }
        });
    }
}
