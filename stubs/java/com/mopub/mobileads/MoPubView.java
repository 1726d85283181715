// Stand-in for the MoPub SDK's MoPubView (outside SDK, not available here): a plain coloured view that
// "loads" an ad when its ad unit id is not empty and reports to its listener on the main looper.
// A tap on a loaded banner is a click. Auto-refresh is kept as a setting only (no timer).
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        /**
         * Never called by this stub, while the real MoPubView reports expansion when a rich-media
         * banner takes over the screen.
         */
        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /** Each filled request shows the next colour, so a rotation is visible. */
    private static final int[] AD_COLORS = {0xFF3F7FBF, 0xFFBF7F3F, 0xFF3FBF7F};
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId = "";
    private BannerAdListener listener;
    private boolean autorefreshEnabled = true;
    private boolean loaded;
    private boolean destroyed;
    private int loadCount;
    private int impressionCount;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null)
                    listener.onBannerClicked(MoPubView.this);
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                // No network request is made, so the only failure is an empty or null id; the real
                // SDK asks its ad server and can also fail with no fill or network errors.
                if (adUnitId != null && !adUnitId.isEmpty()) {
                    loaded = true;
                    setBackgroundColor(AD_COLORS[loadCount++ % AD_COLORS.length]);
                    if (listener != null)
                        listener.onBannerLoaded(MoPubView.this);
                } else if (listener != null) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    /** Asks for a new ad at once, whatever the auto-refresh setting. */
    public void forceRefresh() {
        loadAd();
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void trackNativeImpression() {
        if (loaded)
            impressionCount++;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
