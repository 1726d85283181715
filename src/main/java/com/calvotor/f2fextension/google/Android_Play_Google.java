/*
 * Connects the game to Google Play Games and the related Google and Firebase services, on top of
 * the shared Android_Play base. onInit checks once that Play Games and Play Services are present,
 * builds the sign-in client, creates Firebase auth and analytics when configured, starts an
 * interactive sign-in and loads remote config. Sign-in results come back either through
 * onActivityResult (request 9002) or through the silent sign-in listeners, and both end in
 * onConnectedResult. That method creates or clears the games clients, records the outcome in
 * mCheckStateSignInFirst, clears mIsOnSignInProcess and notifies the activity. Nearly every public
 * entry point does nothing until mIsInited is set, so onInit, or onHandleState calling it, must
 * run first.
 */
package com.calvotor.f2fextension.google;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Analytics;
import com.calvotor.f2fextension.Android_Auth;
import com.calvotor.f2fextension.Android_Config;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_MP;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Play Games backend returned by create(). The achievement, leaderboard and player methods treat a
 * non-null games client as proof of sign-in, and mUseOldApiGame switches them between the client
 * API and the GoogleApiClient API.
 */
public class Android_Play_Google extends Android_Play
{
    /**
     * Return codes and sign-in states share numeric values: OK and HAVE_SIGNED_IN are 0, FAILED
     * and NOT_CHECK are -1, NOT_SIGNED_IN and IS_SIGNED_IN are 1, IN_CHECKING and IN_PROCESS are
     * 2, and NULL_POINTER and USER_CANCEL are 3. Callers of onSignIn and onSignInSilently compare
     * only against OK, so any other code counts as "no sign-in started".
     */
    private final static int FAILED = -1;
    private final static int OK = 0;
    private final static int NULL_POINTER = 3;
    private final static int NOT_CHECK = -1;
    private final static int IN_CHECKING = 2;
    private final static int USER_CANCEL = 3;
    /**
     * HAVE_ERROR has the same value as NOT_INITED, so onSignInSilently treats a state left at
     * HAVE_ERROR the same as an uninitialised one and refuses to run.
     */
    private final static int HAVE_ERROR = -2;
    private final static int HAVE_SIGNED_IN = 0;
    private final static int NOT_SIGNED_IN = 1;
    private final static int IN_PROCESS = 2;
    private final static int IS_SIGNED_IN = 1;
    /**
     * Keys passed to F2FAndroidJNI.GETSTR to get the title, message and button text for the
     * sign-in dialogs.
     */
    private final static int F2F_STR_DIALOG_CONTENT_NO_INTERNET_SIGN_IN_REQUIRED = 56;
    private final static int F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID = 73;
    private final static int F2F_STR_DIALOG_BUTTON_OK = 39;
    private final static String TAG = "Android_Play_Google";
    final private static int NOT_INITED = -2;
    private final static int MAX_TRY_RE_SIGN_IN = 2;

    /**
     * The five games clients are bound to the signed-in account in onConnectedResult. The public
     * game methods test these for null before doing anything.
     */
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private EventsClient mEventsClient;
    private PlayersClient mPlayersClient;
    private GamesClient mGamesClient;
    private int mStatusGGPlay;
    /**
     * Created only when Android_MP reports a non-empty database name. Otherwise it stays null, and
     * sign-out, revoke and the multiplayer service check for that.
     */
    private Android_Auth mFireBaseAuth;
    /**
     * Built once in onInit. An id token is requested only when Firebase is configured.
     */
    private GoogleSignInClient mGoogleSignInClient = null;
    private GoogleSignInAccount mGoogleSignInAccount = null;
    /**
     * Old-API client. It stays null unless createApiClientBuilder ran while mUseOldApiGame was
     * true.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set at most once, inside onInit. It guards sign-in, sign-out, revoke, activity results and
     * onConnectedResult.
     */
    private boolean mIsInited = false;
    /**
     * Set when the sign-in UI or a silent sign-in starts. Only onConnectedResult clears it, so a
     * result that never arrives leaves non-forced sign-ins blocked.
     */
    private boolean mIsOnSignInProcess = false;
    /**
     * Sign-in progress: NOT_CHECK before any attempt, IN_CHECKING while the sign-in UI is open,
     * HAVE_SIGNED_IN or NOT_SIGNED_IN after a result, and HAVE_ERROR or USER_CANCEL after a failed
     * UI result.
     */
    private int mCheckStateSignInFirst = NOT_CHECK;
    private int mCurrentTryToReSignIn = 0;
    private boolean mUseOldApiGame = false;
    private int mHaveGGService = -1;
    /**
     * Cached advertising id. It stays empty until a GetGAIDTask finishes.
     */
    private String mUserAdsID = "";
    /**
     * Set when onSignOut disconnects the old-API client. Nothing in this class sets it back, so
     * later sign-ins use reconnect() instead of connect().
     */
    private boolean mHaveDisconnectBefore = false;

    /**
     * On API levels up to KITKAT_WATCH, installs an updated security provider and creates a
     * TLSv1.2 context. Build.VERSION.SDK is a string, so it is parsed first. Every exception
     * listed is only printed, so construction still succeeds.
     */
    protected Android_Play_Google() {
        if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                ProviderInstaller.installIfNeeded(Android_Utils.getActivity().getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Factory used by the base class; each call returns a new, uninitialised instance.
     */
    public static Android_Play create() {
        return new Android_Play_Google();
    }

    @Override
    protected void onInit () {
        // The base init runs first, even when the Google part returns early below.
        super.onInit();

        // Returns before mIsInited is set, so every later sign-in call returns NOT_INITED.
        if (Android_Utils.NO_GG_SERVICE) return;

        // don't check when user not using internet
        if (Android_Utils.getInternetState() == 0) return;
        // With no internet the method returned above without setting mIsInited, so onHandleState
        // can call it again once online. Once the flag is set, this block never runs again.
        if (! mIsInited) {
            mIsInited = true;

            // Without Play Games no sign-in client is created. Billing is still connected so
            // purchases keep working.
            if (! isGoogleServiceAvailable(false)) {//do not have gg services
                Log.e(TAG,"dont have gg service install");
                Log.v(TAG,"try to connect IAP billing when dont have gg service");
                Android_IAB.onConnectBillingClient();
            } else {
                if (mGoogleSignInClient == null) {
                    // The id token is needed later by firebaseAuthWithGoogle, so it is requested
                    // only when both a Firebase database name and a web client id are present.
                    if (! Android_MP.getNameDatabase().isEmpty() && ! m_default_web_id.isEmpty()) {
                        mGoogleSignInClient = GoogleSignIn.getClient(Android_Utils.getActivity(),
                                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE).requestIdToken(m_default_web_id).requestEmail().build());
                    } else {
                        mGoogleSignInClient = GoogleSignIn.getClient(Android_Utils.getActivity(),
                                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE).requestEmail().build());
                    }
                }

                if (! Android_MP.getNameDatabase().isEmpty()) {
                    mFireBaseAuth = Android_Auth.create();
                }

                if(F2FAndroidJNI.useFirebaseFeature()) Android_Analytics.create();//try create Android Analytics if config has on

                // create if need
                createApiClientBuilder();

                // A forced sign-in opens the Google sign-in UI at once, unless a UI sign-in is
                // already in progress.
                onSignIn(true);
            }

            // Remote config starts whether or not Google services were found.
            onStartRemoteConfig();
        }
    }

    @Override
    protected void onResume () {
        // With NO_GG_SERVICE set, this also skips the base class onResume.
        if (Android_Utils.NO_GG_SERVICE) return;
        super.onResume();

        Log.d("Android_Play_Google", "onResume()");
        // Any result other than OK sends state 10 to native code. For example, an account already
        // signed in makes onSignInSilently return IS_SIGNED_IN (1), which still sends 10.
        if (Android_Age.isEnoughAge()){
            if(this.onSignInSilently() != OK){
                F2FAndroidJNI.jni_callback_SEGA_State(10);
            }
        }else{
            // Under-age users never reach sign-in, but billing is still connected when Play Pass
            // is supported.
            if(Android_IAB.isSupportGooglePlayPass()) {//call onResume Android_IAB when under-age
                Log.v(TAG, "call Android_IAB.onConnectBillingClient() when under-age");
                Android_IAB.onConnectBillingClient();
            }
            F2FAndroidJNI.jni_callback_SEGA_State(10);
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    protected void onStop () {
        super.onStop();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Tears down the multiplayer service after the base destroy.
        onDestroyMPService();
    }

    @Override
    protected boolean onBackKey () {
        // Back key and focus go to the multiplayer service when it exists; otherwise they report
        // false.
        if (m_multiplayer_service != null)
            return m_multiplayer_service.onBackKey();

        return false;
    }

    @Override
    protected boolean isFocus () {
        if (m_multiplayer_service != null)
            return m_multiplayer_service.isFocus();

        return false;
    }

    @Override
    protected void onHandleState(int state, boolean isForce){
        // States: 0 is sign in, 1 sign out, 2 revoke. isForce is passed to the sign-in and
        // sign-out paths.
        super.onHandleState(state, isForce);

        // Before init, nothing happens until Android_Age reports all states complete. Then only a
        // sign-in request with internet starts onInit, which itself forces a sign-in; any other
        // request reports state 10.
        if(! mIsInited){
            if(Android_Age.haveCompleteAllState()){
                if (state == 0 && Android_Utils.getInternetState() != 0) {
                    onInit();
                } else {
                    F2FAndroidJNI.jni_callback_SEGA_State(10);
                }
            }
            return;
        }

        if (Android_Age.isEnoughAge()){
            if (state == 0) {//sign in
                // A sign-in that did not start, such as one already in progress or already signed
                // in, reports state 10.
                if(onSignIn(isForce) != OK) F2FAndroidJNI.jni_callback_SEGA_State(10);
            } else if (state == 1) {//sign out
                onSignOut(isForce);
            } else if (state == 2) {//revoke
                onRevokeAccess();
            }
        }else{
            F2FAndroidJNI.jni_callback_SEGA_State(10);
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, even before this class is initialised.
        super.onActivityResult(requestCode, resultCode, data);

        if(! mIsInited) return;

        switch (requestCode) {
            case 9002://sign-in
                // Decodes the sign-in activity result. getResult throws ApiException when sign-in
                // failed.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    onConnectedResult(account, HAVE_SIGNED_IN);

                } catch (ApiException e) {
                    String msg = e.getMessage();
                    if(msg != null && ! msg.isEmpty()) Log.e(TAG, "ERROR : onActivityResult : " + msg);//get Exception if have

                    // HAVE_ERROR is the default after a failure. In the status 4 branch,
                    // onConnectedResult then replaces it with NOT_SIGNED_IN. In the cancel branch,
                    // USER_CANCEL is written last. The retry branch leaves HAVE_ERROR, which
                    // onSignIn's IN_CHECKING test lets through.
                    mCheckStateSignInFirst = HAVE_ERROR;
                    // Ends the attempt as signed out and shows a sign-in error dialog built from
                    // GETSTR text and the platform OK label.
                    if (e.getStatusCode() == 4) {
                        onConnectedResult(null, NOT_SIGNED_IN);
                        Android_Utils.onShowDialog("", F2FAndroidJNI.GETSTR (F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID), Android_Utils.getActivity().getResources().getString(android.R.string.ok), "", 0, 1);
                    }
                    else if (e.getStatusCode() == 12501) {//sign-in cancelled
                        onConnectedResult(null, NOT_SIGNED_IN);
                        Log.e(TAG, "ERROR : onActivityResult : user cancel the sign-in");
                        // Written after onConnectedResult so it replaces NOT_SIGNED_IN. From then
                        // on isSignedIn returns false without asking Google, and onSignInSilently
                        // refuses to run until a forced sign-in.
                        mCheckStateSignInFirst = USER_CANCEL;
                    }
                    else {//try re-sign-in
                        // The counter is incremented before the compare, so failures one and two
                        // schedule a retry and the third gives up. mIsOnSignInProcess stays set
                        // while waiting, and the retry is forced so that flag does not block it.
                        // Giving up or signing in starts the count again for the next sign-in.
                        if (++ mCurrentTryToReSignIn > MAX_TRY_RE_SIGN_IN) {
                            Log.e(TAG, "ERROR : onActivityResult : onSignIn Failed have reach the max try limit");
                            mCurrentTryToReSignIn = 0;
                            onConnectedResult(null, NOT_SIGNED_IN);
                            return;
                        }

                        // The Handler is created on the thread that delivers activity results, so
                        // the retry runs there after 1000 ms.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // retry after one second
                                        onSignIn(true);
                                    }
                                }, 1000);
                    }
                }
                break;

            case 9003://games UI
                // A games screen that reports reconnect-required causes a forced sign-out, which
                // signs the Google account out as well.
                if (resultCode == 10001) {//RESULT_RECONNECT_REQUIRED
                    Log.e(TAG, "ERROR : onActivityResult : RESULT_RECONNECT_REQUIRED , so force to sign-out");
                    onHandleState(1, true);
                }
                break;
        }
    }

    @Override
    protected boolean isSignedIn () {
        // Under-age users also get false, because isGoogleServiceAvailable returns false for them.
        if (Android_Utils.NO_GG_SERVICE) return false;

        if (! isGoogleServiceAvailable(false)) {//do not have gg services
            Log.e(TAG,"dont have gg service install");
            return false;
        }

        // Once a result has been recorded, the cached state answers. Tracing the values: 0 gives
        // true, 1 gives false, -1 and -2 give false, and 3 (USER_CANCEL) gives false. Only
        // IN_CHECKING (2) goes on to ask for the last signed-in account.
        if (mCheckStateSignInFirst == HAVE_SIGNED_IN || mCheckStateSignInFirst == NOT_SIGNED_IN) return mCheckStateSignInFirst == HAVE_SIGNED_IN;
        if (mCheckStateSignInFirst < OK || mCheckStateSignInFirst == USER_CANCEL) return false;

        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity().getBaseContext());
        if (acc == null) {
            Log.d("Android_Play_Google", "isSignedIn = false , reason : GoogleSignInAccount = null");
            return false;
        }

        Log.d("Android_Play_Google", "isSignedIn = true  , detail : " + acc.getId() + " " + acc.getEmail() + " " + acc.getDisplayName() + " " + acc.isExpired());
        return true;
    }

    @Override
    protected int getCodeResult (int result){
        // A result of 0 is mapped to 10001; every other value goes to the base mapping.
        if(result == 0)  return 10001;

        return super.getCodeResult(result);
    }

    /**
     * Checks the last signed-in account against an extension that lists no implied scopes. With no
     * stored account, it answers true.
     */
    private boolean isPermission(){
        final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity().getBaseContext());
        if(acc == null) return true;

        return GoogleSignIn.hasPermissions(acc, new GoogleSignInOptionsExtension() {
            @Override
            public int getExtensionType() {
                return 0;
            }

            @Override
            public List<Scope> getImpliedScopes() {
                return null;
            }

            @Override
            public Bundle toBundle() {
                return null;
            }

        });
    }

    /**
     * Checks the enabled setting of the Play Games app package, then whether Play Services is
     * usable. showDialog adds a sign-in error dialog on every false return, including cached ones.
     */
    private boolean isGoogleServiceAvailable(boolean showDialog) {
        if(! Android_Age.isEnoughAge()) return false;//under-age do not check

        // mHaveGGService caches the result: -1 means unchecked, 1 available, 0 not available.
        // Enabled-setting values other than 0, 1 and 3 leave it at -1, so the check repeats on the
        // next call. The under-age return above caches nothing.
        if(mHaveGGService == -1) {//not checked yet
            GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
            try {
                int status = Android_Utils.getActivity()
                        .getPackageManager()
                        .getApplicationEnabledSetting("com.google.android.play.games");

                Log.v(TAG, "isGoogleServiceAvailable getApplicationEnabledSetting : with status : " + status);
                switch (status) {
                    // Default and enabled both go on to the Play Services check. A user-resolvable
                    // error code shows Google's own repair dialog with request code 0, and the
                    // result is still cached as unavailable.
                    case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT://default
                    case PackageManager.COMPONENT_ENABLED_STATE_ENABLED://enabled
                        final int errorCode = gApi.isGooglePlayServicesAvailable(Android_Utils.getActivity());//do have google play games
                        Log.v(TAG, "isGoogleServiceAvailable with code : " + errorCode);
                        if(errorCode == ConnectionResult.SUCCESS)  mHaveGGService = 1;
                        else {
                            if (gApi.isUserResolvableError(errorCode))
                                gApi.getErrorDialog(Android_Utils.getActivity(), errorCode, 0).show();

                            mHaveGGService = 0;
                        }
                    break;

                    // A Play Games app disabled by the user gets the sign-in error dialog here,
                    // and is cached as unavailable.
                    case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER://disabled by user
                        Android_Utils.onShowDialog(F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_NO_INTERNET_SIGN_IN_REQUIRED), F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID), F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_BUTTON_OK), "", 0, 4);
                        mHaveGGService = 0;
                    break;
                }
            }catch (IllegalArgumentException e) {//com.google.android.play.games" not found
                mHaveGGService = 0;
            }
        }

        if(mHaveGGService == 1) return true;

        if(showDialog) Android_Utils.onShowDialog(F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_NO_INTERNET_SIGN_IN_REQUIRED), F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_CONTENT_SIGN_IN_ERROR_ANDROID), F2FAndroidJNI.GETSTR(F2F_STR_DIALOG_BUTTON_OK), "", 0, 4);
        return false;
    }

    private int onSignIn(boolean isForce) {
        // Return codes: NOT_INITED before init, NOT_CHECK when services are missing, IS_SIGNED_IN
        // or IN_PROCESS when skipped, NULL_POINTER without a client, and OK when the sign-in UI
        // was launched.
        if(! mIsInited) return NOT_INITED;

        // Forced sign-ins show the error dialog when services are missing; background ones do not.
        if (! isGoogleServiceAvailable(isForce)) return NOT_CHECK;

        //create google api and should connect for first time use google play games
        {//we should connect mGoogleApiClient for use google play games in android
            // The old-API client is connected only after a successful sign-in, because it needs
            // the signed-in account.
            if(mGoogleApiClient != null && mCheckStateSignInFirst == HAVE_SIGNED_IN){
                if(! mGoogleApiClient.isConnected()) {
                    if(!mHaveDisconnectBefore){
                        Log.d("Android_Play_Google", "onSignIn : mGoogleApiClient.connect()");
                        mGoogleApiClient.connect();
                    }else {
                        Log.d("Android_Play_Google", "onSignIn : mGoogleApiClient.reconnect()");
                        mGoogleApiClient.reconnect();
                    }
                }
            }

            if(mGoogleSignInClient != null){
                // A forced call skips the already-signed-in and in-process tests. It is still
                // stopped below when the sign-in UI is already open.
                if (! isForce) {
                    if (isSignedIn()) {
                        Log.d("Android_Play_Google", "onSignIn : false : reason : isSignedIn = true");
                        return IS_SIGNED_IN;
                    }

                    if (mIsOnSignInProcess) {
                        Log.d("Android_Play_Google", "onSignIn : false : reason : mIsOnSignInProcess = true");
                        return IN_PROCESS;
                    }
                }

                // Stops a second sign-in UI from opening while one is showing. The delayed retry
                // gets through because the failure left the state at HAVE_ERROR.
                if (mCheckStateSignInFirst == IN_CHECKING) {
                    Log.d("Android_Play_Google", "onSignIn : false : reason : mCheckStateSignInFirst = IN_CHECKING");
                    return IN_PROCESS;
                }

                Log.d("Android_Play_Google", "onSignIn()");

                //show sign-in dialog
                mIsOnSignInProcess = true;
                mCheckStateSignInFirst = IN_CHECKING;
                Android_Utils.getActivity().startActivityForResult(mGoogleSignInClient.getSignInIntent(), 9002);
                // Tells native code that a sign-in has started.
                F2FAndroidJNI.jni_callback_SEGA_State(9);

                return OK;
            }

            Log.d("Android_Play_Google","onSignIn : false : reason : mGoogleSignInClient = null");
            return NULL_POINTER;
        }
    }

    private int onSignInSilently() {
        // Return codes match onSignIn. OK means a silent sign-in request was sent and its result
        // will arrive in onConnectedResult.
        if(! mIsInited) return NOT_INITED;

        if (! isGoogleServiceAvailable(false)) return NOT_CHECK;

        {
            if (mGoogleSignInClient == null) {
                Log.d("Android_Play_Google", "onSignInSilently : false : reason : mGoogleSignInClient = null");
                return NULL_POINTER;
            }

            // Only HAVE_SIGNED_IN (0) and NOT_SIGNED_IN (1) get past this test, because HAVE_ERROR
            // equals NOT_INITED. In state 0, isSignedIn below returns true, so only NOT_SIGNED_IN
            // actually starts a silent sign-in.
            if (mCheckStateSignInFirst == NOT_CHECK
                    || mCheckStateSignInFirst == IN_CHECKING || mCheckStateSignInFirst == NOT_INITED
                    || mCheckStateSignInFirst == USER_CANCEL) {
                Log.d("Android_Play_Google", "onSignInSilently : false : reason : mCheckStateSignInFirst is : " + mCheckStateSignInFirst);
                return NOT_CHECK;
            }

            if (isSignedIn()) {
                Log.d("Android_Play_Google", "onSignInSilently : false : reason : isSignedIn = true");
                return IS_SIGNED_IN;
            }
            if (mIsOnSignInProcess) {
                Log.d("Android_Play_Google", "onSignInSilently : false : reason : mIsOnSignInProcess = true");
                return IN_PROCESS;
            }

            mIsOnSignInProcess = true;
            Log.d("Android_Play_Google", "onSignInSilently()");
            // The listeners are scoped to the activity, so the Tasks library drops them when the
            // activity stops. In that case onConnectedResult is not called and mIsOnSignInProcess
            // stays set.
            mGoogleSignInClient.silentSignIn().addOnSuccessListener(Android_Utils.getActivity(),
                    new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                            onConnectedResult(googleSignInAccount, HAVE_SIGNED_IN);
                            Log.d("Android_Play_Google", "onSignInSilently(): success");
                        }
                    }).addOnFailureListener(Android_Utils.getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("Android_Play_Google", "onSignInSilently(): failure " + e.getMessage());//Have Error
                    onConnectedResult(null, NOT_SIGNED_IN);
                }
            }).addOnCanceledListener(Android_Utils.getActivity(), new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.d("Android_Play_Google", "onSignInSilently(): cancel ");//Have Error
                    onConnectedResult(null, NOT_SIGNED_IN);
                }
            });

            // Reports the same "sign-in started" state as the interactive path.
            F2FAndroidJNI.jni_callback_SEGA_State(9);
            return OK;
        }
    }

    private int onSignOut(boolean isForce) {
        // Returns NOT_INITED before init, FAILED when a forced sign-out finds no signed-in
        // account, and otherwise OK.
        if(! mIsInited) return NOT_INITED;

        //disconnect mGoogleApiClient for release use google play games in android
        if (mGoogleApiClient != null && mCheckStateSignInFirst == HAVE_SIGNED_IN && mGoogleApiClient.isConnected()) {
            Log.d("Android_Play_Google", "signOut : mGoogleApiClient.disconnected()");
            mGoogleApiClient.disconnect();
            mHaveDisconnectBefore = true;
        }

        // A non-forced sign-out stops here, after the old-API disconnect, and keeps the Google
        // account signed in.
        if(!isForce) return OK;

        if (! isSignedIn()) {
            Log.w("Android_Play_Google",  "signOut() called, but was not signed in!");
            return FAILED;
        }

        Log.d("Android_Play_Google","signOut()");
        // onConnectedResult runs when sign-out completes, whether or not it succeeded, so local
        // state always becomes NOT_SIGNED_IN.
        mGoogleSignInClient.signOut().addOnCompleteListener(Android_Utils.getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d("Android_Play_Google","signOut(): " + (task.isSuccessful() ? "success" : "failed"));
                        onConnectedResult(null, NOT_SIGNED_IN);
                    }
                });

        // Firebase sign-out runs at once, without waiting for the Google sign-out task.
        if (mFireBaseAuth != null) mFireBaseAuth.signOut();
        return OK;
    }

    /**
     * Unlike onSignOut, this does not check whether anyone is signed in. Completion, whether
     * success or failure, ends in NOT_SIGNED_IN.
     */
    private int onRevokeAccess() {
        if(! mIsInited) return NOT_INITED;

        if (! isGoogleServiceAvailable(false)) {//do not have gg services
            Log.e(TAG,"dont have gg service install");
            return FAILED;
        }

        // The old-API client is disconnected whatever the sign-in state, and mHaveDisconnectBefore
        // is left unchanged.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Log.d("Android_Play_Google", "signOut : mGoogleApiClient.disconnected()");
            mGoogleApiClient.disconnect();
        }

        Log.d("Android_Play_Google","onRevokeAccess()");
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(Android_Utils.getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d("Android_Play_Google","signOut(): " + (task.isSuccessful() ? "success" : "failed"));
                        onConnectedResult(null, NOT_SIGNED_IN);

                    }
                });
        if(mFireBaseAuth != null) mFireBaseAuth.signOut();

        return OK;
    }


    /**
     * Returns false only when both tokens are empty. The only caller passes an empty access token,
     * so the id token decides.
     */
    private boolean firebaseAuthWithGoogle(String idToken ,String accessToken) {
        if(idToken.isEmpty() && accessToken.isEmpty())return false;

        mFireBaseAuth.firebaseAuthWithGoogle(idToken, accessToken);
        return true;
    }

    private void onConnectedResult(GoogleSignInAccount account , int result) {
        // Results that arrive before init are dropped, leaving mIsOnSignInProcess as it was.
        if(! mIsInited) return;

        Log.d("Android_Play_Google","onConnectedResult(): connected to Google APIs : " + result);


        if( result == HAVE_SIGNED_IN ) {
            mGoogleSignInAccount = account;
            // A successful sign-in resets the retry counter used by onActivityResult.
            mCurrentTryToReSignIn = 0;

            // Games clients are created only for users of enough age. The state below still
            // becomes HAVE_SIGNED_IN for everyone else.
            if(mGoogleSignInClient != null && Android_Age.isEnoughAge()) {
                mAchievementsClient = Games.getAchievementsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mLeaderboardsClient = Games.getLeaderboardsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mEventsClient = Games.getEventsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mPlayersClient = Games.getPlayersClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mGamesClient = Games.getGamesClient(Android_Utils.getActivity(), mGoogleSignInAccount);

                // Achievement and similar popups are drawn over the activity's content view, at
                // the top centre.
                mGamesClient.setViewForPopups(Android_Utils.getActivity().findViewById(android.R.id.content));// allow showing popups
                mGamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//show popups at top center of the screen

                // Firebase sign-in runs only when a database is configured and Google returned an
                // id token, which onInit requests only in that same case.
                if(! Android_MP.getNameDatabase().isEmpty()) {
                    if(mGoogleSignInAccount.getIdToken() != null) {
                        Log.d("Android_Play_Google","firebaseAuthWithGoogle : " + mGoogleSignInAccount.getId() + " &idToken is present");
                        firebaseAuthWithGoogle(mGoogleSignInAccount.getIdToken(),"");
                    }else
                    {
                        Log.e("Android_Play_Google","firebaseAuthWithGoogle : " + mGoogleSignInAccount.getId() + " &idToken is empty");
                    }
                }
            }

            mCheckStateSignInFirst = HAVE_SIGNED_IN;
            // After a successful sign-in, the old-API client is connected if it exists.
            if (mGoogleApiClient != null && ! mGoogleApiClient.isConnected()) {
                Log.d("Android_Play_Google", "onConnectedResult : mGoogleApiClient.connect()");
                mGoogleApiClient.connect();
            }
        }
        else if(result == NOT_SIGNED_IN){
            Log.d("Android_Play_Google","onDisconnected()");

            mAchievementsClient = null;
            mLeaderboardsClient = null;
            mPlayersClient = null;
            mGamesClient = null;
            mGoogleSignInAccount = null;
            mCheckStateSignInFirst = NOT_SIGNED_IN;
        }

        // Cleared for every result, so a new sign-in can start.
        mIsOnSignInProcess = false;

        // Reports a boolean to the activity: true only for HAVE_SIGNED_IN.
        Android_Utils.getActivity().onGooglePlayConnected(result == HAVE_SIGNED_IN);
    }

    @Override
    public boolean onUnlockAchievement(String i_achievement) {
        if (mAchievementsClient != null) {
            // mUseOldApiGame is one flag shared by achievements, leaderboards and score
            // submission, so a fallback triggered by one popup switches all of them.
            if(mUseOldApiGame){
                if(mGoogleApiClient == null || ! mGoogleApiClient.isConnected())return false;
                Games.Achievements.unlock(mGoogleApiClient, i_achievement);
            }else{
                mAchievementsClient.unlock(i_achievement);
            }

            return true;
        }else return false;
    }

    @Override
    public boolean onShowAchievementPopUp() {
        if (mAchievementsClient != null) {
            if (mUseOldApiGame) {
                if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) return false;
                // The old-API intent is started on the UI thread. If it throws, the user is
                // force-signed-out and the flag goes back to the new API.
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Android_Utils.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 9003);
                        } catch (Exception e) {
                            Log.e(TAG, "ERROR : onShowAchievementPopUp : getAchievementsIntent" + e.toString());
                            onHandleState(1, true);
                            mUseOldApiGame = false;
                        }
                    }
                });
            } else {
                mAchievementsClient.getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                Android_Utils.getActivity().startActivityForResult(intent, 9003);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "ERROR : onShowAchievementPopUp : " + e.toString());
                                Log.v(TAG, "ERROR : onShowAchievementPopUp : try to use OLD API TO ACCESS ACHIEVEMENT");
                                // The retry takes the old-API branch, which returns false unless
                                // mGoogleApiClient exists and is connected. That client is built
                                // only by createApiClientBuilder while the flag is set, so when the
                                // retry cannot go the flag falls back to the new API.
                                mUseOldApiGame = true;
                                if (! onShowAchievementPopUp()) mUseOldApiGame = false;
                            }
                        });
            }

            return true;
        }else return false;
    }

    @Override
    public boolean onSubmitScoreLeaderboard(String i_leaderboard, long i_score) {
        if(mLeaderboardsClient != null){
            if(mUseOldApiGame){
                if(mGoogleApiClient == null || ! mGoogleApiClient.isConnected())return false;
                Games.Leaderboards.submitScore(mGoogleApiClient, i_leaderboard, i_score);
            }else {
                mLeaderboardsClient.submitScore(i_leaderboard, i_score);
            }
            return  true;
        }else return  false;
    }

    @Override
    public boolean onShowLeaderboardPopUp()  {
        if(mLeaderboardsClient != null){
            if(mUseOldApiGame){
                if(mGoogleApiClient == null || ! mGoogleApiClient.isConnected())return false;
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Android_Utils.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), 9003);
                        } catch (Exception e) {
                            Log.e(TAG, "ERROR : onShowAchievementPopUp : getAllLeaderboardsIntent" + e.toString());

                            onHandleState(1, true);
                            mUseOldApiGame = false;
                        }
                    }
                });
            }else {
                // The new-API screen is started from the success listener. A failure tries the old
                // API once, and the flag is cleared when that attempt cannot go.
                mLeaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                Android_Utils.getActivity().startActivityForResult(intent, 9003);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "ERROR : onShowLeaderboardPopUp : " + e.toString());
                                Log.v(TAG, "ERROR : onShowLeaderboardPopUp : try to use OLD API TO ACCESS LEADERBOARD");
                                mUseOldApiGame = true;
                                if (! onShowLeaderboardPopUp()) mUseOldApiGame = false;
                            }
                        });
            }

            return  true;
        }else return  false;
    }

    @Override
    public boolean onHandlePlayerClient() {
        if(mPlayersClient != null){
                    mPlayersClient.getPlayerSearchIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        Log.v(TAG, "SUCCEED : onHandlePlayerClient ");//created PlayerSearch
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "ERROR : onHandlePlayerClient : " + e.toString());

                        onHandleState(1, false);
                    }
                });

            return  true;
        }else return  false;
    }


    @Override
    public Object getOLDGoogleClient() {
        return mGoogleApiClient;
    }

    //Multi player service
    @Override
    protected boolean onStartMPService(){
        if (Android_MP.getNameDatabase().isEmpty()) return false;

        if (! isGoogleServiceAvailable(false)) {//do not have gg services
            Log.e(TAG,"dont have gg service install");
            return false;
        }

        if(mFireBaseAuth == null || ! mFireBaseAuth.isInited()){
            Log.e(TAG,"mFireBaseAuth = null, so not start");
            return false;
        }

        //create if need
        if(m_multiplayer_service == null) {
            Log.v(TAG,"onCreateMPService");
            m_multiplayer_service = Android_MP.create(mFireBaseAuth, Android_Utils.getActivity().getMainLayout());
        }

        return true;
    }

    @Override
    protected boolean onStopMPService(){
        if(m_multiplayer_service != null) {
            Log.v(TAG,"onDeleteMPService");
            m_multiplayer_service.onStop();
        }

        return super.onStopMPService();
    }

    @Override
    protected void onDestroyMPService(){
        super.onDestroyMPService();
        if(m_multiplayer_service != null) {
            Log.v(TAG,"onDestroyMPService");
            m_multiplayer_service.onDestroy();
        }
    }

    @Override
    protected void onStartRemoteConfig(){
        if(! F2FAndroidJNI.useFirebaseFeature()){
            F2FAndroidJNI.onReceiveInfoIAUConfig("version","0.0.0");
            F2FAndroidJNI.onReceiveInfoIAUConfig("force","0");
            return;
        }

        // Created once; the callback passes each received key to native code.
        if(m_remote_config == null) {
            m_remote_config = Android_Config.create(new Android_Config.Android_Config_Callback() {
                @Override
                public void onSucceed(String key, Object value) {
                    // The in_app_update value is a JSON object, and each entry except the two iOS
                    // keys is sent as a string. Gson reads numbers into an Object map as Double,
                    // so a force of 1 arrives as "1.0".
                    if(key.equals("in_app_update")){

                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                        Map<String, Object> myMap = gson.fromJson(value.toString(), type);

                        for (Map.Entry<String, Object> entry : myMap.entrySet()) {
                            if(! entry.getKey().equals("ios_version") && ! entry.getKey().equals("ios_force")) {
                                F2FAndroidJNI.onReceiveInfoIAUConfig(entry.getKey(), entry.getValue().toString());
                            }
                        }

                    }else if(key.equals("new_in_app_update")){
                        // The new format is passed through as raw JSON text, flagged as a success.
                        F2FAndroidJNI.onReceiveInfoIAUJSONConfig(true, value.toString());
                    }
                }

                @Override
                public void onFailed() {
                    // On failure native code gets both default forms: version "0.0.0" with force
                    // "0", and a JSON list with one range from 0.0.0 to inf with force 0.
                    F2FAndroidJNI.onReceiveInfoIAUConfig("version","0.0.0");
                    F2FAndroidJNI.onReceiveInfoIAUConfig("force","0");
                    F2FAndroidJNI.onReceiveInfoIAUJSONConfig(false,"{\"versions\" : [{\"from\" : \"0.0.0\",\"to\" : \"inf\",\"force\" : 0}]}");
                }
            });
        }
    }

    /**
     * Returns true only when it built a new old-API client. Under-age users, NO_GG_SERVICE, the
     * flag being off, or an existing client all give false.
     */
    private boolean createApiClientBuilder() {

        if( ! Android_Age.isEnoughAge())  return  false;
        if(Android_Utils.NO_GG_SERVICE)  return  false;

        // only build the old API client once, and only when the old API is in use
        if (mUseOldApiGame && mGoogleApiClient == null) {
            // Connect, suspend and failure events of the old-API client report to the activity the
            // same way onConnectedResult does.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(Android_Utils.getActivity(), new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Log.v("Android_Play_Google", "createApiClientBuilder : mGoogleApiClient - onConnected");
                    Android_Utils.getActivity().onGooglePlayConnected(true);
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.v("Android_Play_Google", "createApiClientBuilder : mGoogleApiClient - onConnectionSuspended : cause = " + i);
                    Android_Utils.getActivity().onGooglePlayConnected(false);
                }
            }, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.v("Android_Play_Google", "createApiClientBuilder : mGoogleApiClient - onConnectionFailed : result = " + connectionResult);//have error from client

                    Android_Utils.getActivity().onGooglePlayConnected(false);
                }
            });

            // Adds the Games API with default options and both games scopes.
            builder.addApi(Games.API, Games.GamesOptions.builder().build());
            builder.addScope(Games.SCOPE_GAMES);
            builder.addScope(Games.SCOPE_GAMES_LITE);

            mGoogleApiClient = builder.build();

            return true;
        }

        return false;
    }

    @Override
    public String getUserAdsID() {
        if(! Android_Age.isEnoughAge()) return "";

        if(! mUserAdsID.isEmpty()) return mUserAdsID;

        // The result is stored by onPostExecute. A failed fetch stores "UNKNOWN", which is
        // non-empty, so later calls return it without fetching again.
        new GetGAIDTask().execute();

        return "UNKNOWN";
    }

    /**
     * Fetches the advertising id in the background and caches it in mUserAdsID.
     */
    private class GetGAIDTask extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... params) {

            AdvertisingIdClient.Info idInfo = null;
            String advertId = null;

            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(Android_Utils.getActivity());
                advertId = idInfo.getId();
            } catch (IOException e) {
                e.printStackTrace();
                return "UNKNOWN";
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                return "UNKNOWN";
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                return "UNKNOWN";
            }
            return advertId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            Log.d("Android_Play_Google", "User Advertising ID is : " + advertisingId);
            mUserAdsID = advertisingId;
        }
    }
}
