/*
 * Static switches and helpers. The activity stored by setActivity backs the ad-id, banner-layout,
 * tablet, network and dialog helpers, which each call through it. Any of them used before
 * Android_F2F.initActivity therefore throws NullPointerException.
 */
package com.calvotor.f2fextension;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.calvotor.monkeyball.NetworkStatus;

/**
 * Switches and helpers shared by the extension. All of them need the activity that
 * Android_F2F.initActivity hands in.
 */
public class Android_Utils
{
    /** Switches: everything on, banners inside the main layout. */
    public static final boolean NO_ADS = false;
    public static final boolean NO_TRACKING = false;
    public static final boolean NO_GG_SERVICE = false;
    public static final boolean USE_POPUP_WINDOW = false;

    private static Android_F2F mActivity;

    /**
     * Package-private, so only code in this package can replace the stored activity.
     */
    static void setActivity(Android_F2F activity)
    {
        mActivity = activity;
    }

    public static Android_F2F getActivity()
    {
        return mActivity;
    }

    public static String ADS_ID(ADS_ID id)
    {
        return mActivity.GetAdsID(id);
    }

    /** Large and extra-large screen layouts count as tablets. */
    public static boolean isTablet()
    {
        // The size bits are masked out and compared as numbers, since the size constants rise from
        // small to xlarge; normal screens fall below large.
        return (mActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getLayoutBanner(int type)
    {
        return mActivity.GetBannerLayout(type);
    }

    public static int getLayoutViewOuterBanner()
    {
        // Always asks for position 0.
        return mActivity.GetOuterViewBannerLayout(0);
    }

    public static int convertDpToPixel(float dp, android.content.Context context)
    {
        // Example: 50 dp at density 1.5 gives 75 px, while 33 dp gives 49.5, which the cast
        // truncates to 49.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The NetworkStatus bits: 0 without a connection. */
    public static int getInternetState()
    {
        // Passes the stored activity to NetworkStatus as its context.
        return NetworkStatus.GetInstance().UpdateStatus(mActivity);
    }

    /** An alert on the UI thread; an empty button text leaves that button out. */
    public static void onShowDialog(final String title, final String message, final String positive,
                                    final String negative, int id, int type)
    {
        // Posted to the UI thread, so this can be called from any thread and returns before the
        // dialog appears.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(message);
                // Buttons get a null listener, so pressing either one only closes the dialog.
                if (!positive.isEmpty())
                    builder.setPositiveButton(positive, null);
                if (!negative.isEmpty())
                    builder.setNegativeButton(negative, null);
                builder.show();
            }
        });
    }
}
