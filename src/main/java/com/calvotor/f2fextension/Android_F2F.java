/*
 * Base activity for the game. initActivity creates the RelativeLayout used as the content view and
 * registers the activity with the shared helpers. It then starts the session timers, the ads, the
 * optional Play Games wrapper and billing. The lifecycle overrides forward each event to
 * Android_Ads and, when one exists, to the Play wrapper. The subclass supplies banner layouts and
 * ad ids through the abstract getters, which Android_Utils calls through the stored activity.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvotor.f2fextension.google.Android_Play_Google;
import com.calvotor.monkeyball.IABManager;
import com.calvotor.monkeyball.QHelper;
import com.calvotor.monkeyball.SegaNotificationManager;
import com.calvotor.monkeyball.SharkWrapper;

/**
 * Base of the game activity: owns the main layout that the game view, banners and grid go in,
 * starts the extension's parts and hands the activity's lifecycle, results and back key on to
 * them.
 */
public abstract class Android_F2F extends Activity
{
    private static final String TAG = "Android_F2F";

    /** Chooses the Play Games wrapper; the subclass sets it before initActivity. */
    protected static boolean USE_NEW_GG_PLAY_API = false;

    /**
     * Null until initActivity runs, so getMainLayout and setGlView need that call first.
     */
    private RelativeLayout mainLayout;
    /**
     * Stays null unless USE_NEW_GG_PLAY_API was true when initActivity ran; every use checks for
     * null.
     */
    private Android_Play mGGPlay;

    /**
     * Called through Android_Utils.getLayoutBanner with the position that was asked for.
     */
    public abstract int GetBannerLayout(int pos);

    public abstract int GetOuterViewBannerLayout(int pos);

    public abstract String GetAdsID(ADS_ID id);

    public void initActivity()
    {
        mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);

        // Must come before the billing and Play wrapper setup below, which read the activity back
        // from Android_Utils.
        Android_Utils.setActivity(this);
        // Both casts need the subclass to extend SharkWrapper, or initActivity throws
        // ClassCastException.
        QHelper.getInstance().setSmbActivity((SharkWrapper) this);
        IABManager.getInstance().setActivity((SharkWrapper) this);
        // Stores the Application that every later analytics event uses.
        Android_Analytic.initialize(getApplication());
        TimeHelper.getInstance().startTimer(TimeHelper.TimerName.SEC_SINCE_STARTUP);
        TimeHelper.getInstance().startTimer(TimeHelper.TimerName.SESSION_LENGTH);

        // The ads receive mainLayout, so the layout must exist before this call.
        Android_Ads.setActivity(this, mainLayout);
        Android_Ads.init();

        if (USE_NEW_GG_PLAY_API)
        {
            mGGPlay = Android_Play_Google.create();
            mGGPlay.onInit();
        }

        Android_IAB.onConnectBillingClient();
    }

    public RelativeLayout getMainLayout()
    {
        return mainLayout;
    }

    /** The game view goes under everything else in the main layout. */
    public void setGlView(View glView)
    {
        // Index 0 draws the game view behind every child already in the layout, whatever order
        // they were added in.
        mainLayout.addView(glView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Android_Play getGGPlay()
    {
        return mGGPlay;
    }

    public boolean isSignedIn()
    {
        return mGGPlay != null && mGGPlay.isSignedIn();
    }

    /** state 0 signs in, 1 signs out, 2 revokes access. */
    public void onHandleGGPLay(int state, boolean isForce)
    {
        if (mGGPlay != null)
            mGGPlay.onHandleState(state, isForce);
    }

    public void onGooglePlayConnected(boolean isConnected)
    {
        Log.v(TAG, "onGooglePlayConnected : " + isConnected);
    }

    public void onBackGesture()
    {
    }

    /** True when the grid or the Play wrapper took the back key. */
    public boolean onHandleBackKey()
    {
        // The grid is checked first: while it is shown, the Play wrapper never sees the key.
        if (Android_GridAds.isGridShown())
        {
            Android_GridAds.onBackKey();
            return true;
        }
        return mGGPlay != null && mGGPlay.onBackKey();
    }

    @Override
    public void onBackPressed()
    {
        // The default Activity behaviour, which finishes the activity, is not called, so back does
        // nothing unless a subclass overrides onBackGesture.
        onBackGesture();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase results go only to IABManager; every other request code goes to the Play
        // wrapper.
        if (requestCode == IABManager.PICK_IAP)
            IABManager.getInstance().onPurchaseResult(resultCode, data);
        else if (mGGPlay != null)
            mGGPlay.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Android_Ads.onStart(this);
        if (mGGPlay != null)
            mGGPlay.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Android_Ads.onResume();
        if (mGGPlay != null)
            mGGPlay.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Android_Ads.onPause();
        if (mGGPlay != null)
            mGGPlay.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Android_Ads.onStop(this);
        if (mGGPlay != null)
            mGGPlay.onStop();
        // In the background the reminder series is scheduled from where it stands.
        new SegaNotificationManager(this).setAlarm();
    }

    @Override
    protected void onDestroy()
    {
        // As in the other callbacks, super runs first, and then the ads and the Play wrapper are
        // torn down.
        super.onDestroy();
        Android_Ads.onDestroy();
        if (mGGPlay != null)
            mGGPlay.onDestroy();
    }
}
