/*
 * Defaults for the Play wrapper. The constructor reads the web client id from the activity in
 * Android_Utils. Every hook returns the do-nothing answer, so Android_F2F can call any of them on
 * a base instance. Subclasses keep their shared state in the protected fields.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the Play wrapper (google/Android_Play_Google). Android_F2F forwards the activity's
 * lifecycle, results, back key and sign-in requests here; every method has a plain base answer
 * (nothing done, not signed in, not handled) that the Google wrapper overrides.
 */
public abstract class Android_Play {
    // web client id for the Google ID token, from R.string.default_web_client_id
    protected String m_default_web_id = "";
    // Firebase multiplayer service and remote config, created by the subclass when used
    protected Android_MP m_multiplayer_service = null;
    protected Android_Config m_remote_config = null;

    /**
     * Needs Android_Utils.setActivity to have run; with no activity the id keeps its initial
     * value.
     */
    protected Android_Play() {
        Activity activity = Android_Utils.getActivity();
        if (activity != null) m_default_web_id = activity.getString(R.string.default_web_client_id);
    }

    protected void onInit() {}

    protected void onStart() {}

    protected void onResume() {}

    protected void onPause() {}

    protected void onStop() {}

    protected void onDestroy() {}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /** True when the back key was taken by what the wrapper shows. */
    protected boolean onBackKey() {
        return false;
    }

    protected boolean isFocus() {
        return false;
    }

    protected boolean isSignedIn() {
        return false;
    }

    /** state 0 sign in, 1 sign out, 2 revoke; isForce as the engine asks. */
    protected void onHandleState(int state, boolean isForce) {}

    /**
     * Returns the code it is given, unchanged.
     */
    protected int getCodeResult(int result) {
        return result;
    }

    /**
     * These engine-facing calls return false in the base, meaning nothing was done.
     */
    public boolean onUnlockAchievement(String i_achievement) {
        return false;
    }

    public boolean onShowAchievementPopUp() {
        return false;
    }

    public boolean onSubmitScoreLeaderboard(String i_leaderboard, long i_score) {
        return false;
    }

    public boolean onShowLeaderboardPopUp() {
        return false;
    }

    public boolean onHandlePlayerClient() {
        return false;
    }

    /**
     * The base has no client, so callers get null.
     */
    public Object getOLDGoogleClient() {
        return null;
    }

    public String getUserAdsID() {
        return "";
    }

    protected boolean onStartMPService() {
        return false;
    }

    /** True when there was a multiplayer service to stop. */
    protected boolean onStopMPService() {
        // Only checks the field and does not clear it, so calling twice gives the same answer.
        return m_multiplayer_service != null;
    }

    protected void onDestroyMPService() {}

    protected void onStartRemoteConfig() {}
}
