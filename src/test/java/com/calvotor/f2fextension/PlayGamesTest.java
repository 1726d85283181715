/*
 * Exercises Play Games through SharkWrapper: sign-in, achievements, leaderboards, sign-out and
 * revoke, failure handling and the advertising id. The test plays the Google screens: started
 * drains the activities the game launched for a result (sign-in with 9002, games screens with
 * 9003), and the test answers them with receiveResult. The Google classes used here also offer
 * helpers such as resultIntent, getUnlocked, getScores and failNextScreen for building results and
 * reading what was recorded per player. Every player id carries nanoTime, because unlocks and
 * scores stay per player for the whole process.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calvotor.monkeyball.R;
import com.calvotor.monkeyball.SharkWrapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Play Games through SharkWrapper; the test is the host that answers the Google screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    /**
     * Kept static so pauseAndResume drives the game most recently started.
     */
    private static ActivityController<SharkWrapper> game;

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Installs Play services (and the Play Games app), forgets the process's last account, starts the game. */
    private static SharkWrapper start(boolean playGames)
    {
        Context app = RuntimeEnvironment.getApplication();
        // Play services is always installed; the Play Games app only when playGames is true, and
        // without it init starts no sign-in.
        for (String p : playGames ? new String[] {"com.google.android.gms", "com.google.android.play.games"} : new String[] {"com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        idle();
        game = Robolectric.buildActivity(SharkWrapper.class).setup();
        idle();
        return game.get();
    }

    /** The next screen the game started for a result with this action (checking its request code), else null. */
    private static Intent started(Activity a, String action, int request)
    {
        // Every result-intent entry taken before a match is consumed, so a later call will not see
        // skipped screens.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (action.equals(r.intent.getAction())) { assertEquals(request, r.requestCode); return r.intent; }
        return null;
    }

    private static SharkWrapper signedIn(String player)
    {
        SharkWrapper a = start(true);
        // Answers the sign-in screen that init opened with RESULT_OK and an account for player.
        shadowOf(a).receiveResult(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002), Activity.RESULT_OK,
                GoogleSignIn.resultIntent(player, player + "@example.com", "Player", null));
        idle();
        return a;
    }

    private static String dialogMessage()
    {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void pauseAndResume()
    {
        game.pause().resume();
        idle();
    }

    @Test
    public void signInUnlocksAndShowsAchievements()
    {
        String player = "ach-" + System.nanoTime();
        SharkWrapper a = start(true);
        Intent signIn = started(a, GoogleSignIn.ACTION_SIGN_IN, 9002);
        assertNotNull("init starts the interactive sign-in", signIn);
        assertFalse(a.isSignedIn());
        a.showAchievementsScreen(); // signed out: asks for sign-in, but one is pending
        assertNull(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002));

        ShadowLog.clear();
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.resultIntent(player, "p@example.com", "Player", null));
        idle();
        assertTrue(a.isSignedIn());
        // The first log line under Android_F2F after the result reports the connection.
        assertEquals("onGooglePlayConnected : true", ShadowLog.getLogsForTag("Android_F2F").get(0).msg);

        a.showAchievementsScreen();
        idle();
        Intent shown = started(a, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, 9003);
        // The achievements screen is opened for the player who signed in.
        assertEquals(player, shown.getStringExtra(Games.EXTRA_PLAYER_ID));

        // Index 0 unlocks the first achievement, while -1 and 15 fall outside 0..14 and are
        // ignored, so exactly one achievement is unlocked.
        a.submitAchievement(0);
        a.submitAchievement(-1);
        a.submitAchievement(15); // one past the last achievement
        assertEquals(Collections.singleton(a.getString(R.string.achievement_jumble_jungle_champion)), AchievementsClient.getUnlocked(player));
    }

    @Test
    public void leaderboardsPlayerSearchAndOldApiSwitch() throws Exception
    {
        SharkWrapper out = start(true);
        // Both calls refuse while signed out.
        assertFalse("nothing before sign-in", out.getGGPlay().onSubmitScoreLeaderboard("lb", 1) || out.getGGPlay().onHandlePlayerClient());

        String player = "lb-" + System.nanoTime();
        SharkWrapper a = signedIn(player);
        Android_Play play = a.getGGPlay();
        assertTrue(play.onSubmitScoreLeaderboard("lb", 42));
        // Scores are recorded per player and per board name.
        assertEquals(Arrays.asList(42L), LeaderboardsClient.getScores(player, "lb"));
        assertTrue(play.onShowLeaderboardPopUp());
        idle();
        assertNotNull(started(a, LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, 9003));
        assertTrue(play.onHandlePlayerClient());
        // a games screen failing once, with no old client to fall back on, leaves the games working
        AchievementsClient.failNextScreen(new java.io.IOException("network"));
        assertTrue(play.onShowAchievementPopUp());
        idle();
        assertTrue(play.onUnlockAchievement("after-failure"));

        // the old-API switch forced on: with no connected old client, submits and unlocks are refused
        java.lang.reflect.Field old = play.getClass().getDeclaredField("mUseOldApiGame");
        old.setAccessible(true);
        old.setBoolean(play, true);
        assertFalse(play.onSubmitScoreLeaderboard("lb", 7) || play.onUnlockAchievement("a") || play.onShowAchievementPopUp());
        // The refused submit left the board unchanged: it still holds only 42.
        assertEquals(Arrays.asList(42L), LeaderboardsClient.getScores(player, "lb"));
    }

    @Test
    public void signOutRevokeAndReconnectRequired()
    {
        SharkWrapper a = signedIn("out-" + System.nanoTime());
        a.onHandleGGPLay(1, false); // not forced: only the old API client is dropped
        idle();
        assertTrue(a.isSignedIn());
        a.onHandleGGPLay(1, true);
        idle();
        // A forced sign-out also clears the last signed-in account.
        assertFalse(a.isSignedIn());
        assertNull(GoogleSignIn.getLastSignedInAccount(a));

        // Action 0 with force starts a new interactive sign-in, answered here by the test.
        a.onHandleGGPLay(0, true);
        shadowOf(a).receiveResult(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002), Activity.RESULT_OK, GoogleSignIn.resultIntent("again", null, null, null));
        idle();
        assertTrue(a.isSignedIn());
        a.onHandleGGPLay(2, false); // revoke
        idle();
        assertFalse(a.isSignedIn());

        SharkWrapper b = signedIn("rr-" + System.nanoTime());
        b.showAchievementsScreen();
        idle();
        // 10001 is the games-screen result for reconnect required.
        shadowOf(b).receiveResult(started(b, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, 9003), 10001, null);
        idle();
        assertFalse("RESULT_RECONNECT_REQUIRED signs out", b.isSignedIn());
    }

    @Test
    public void signInFailuresAndSilentSignIn()
    {
        SharkWrapper a = start(true);
        // 12501 is the sign-in status for a user cancel.
        shadowOf(a).receiveResult(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002), Activity.RESULT_CANCELED,
                new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12501));
        idle();
        // the account is on the device, but after a user cancel no silent sign-in runs on resume
        GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.resultIntent("dev-" + System.nanoTime(), null, null, null));
        pauseAndResume();
        assertFalse(a.isSignedIn());

        a.showAchievementsScreen(); // signed out: a forced sign-in
        Intent signIn = started(a, GoogleSignIn.ACTION_SIGN_IN, 9002);
        // Status 4 (sign-in required) ends in the "text 73" dialog instead of a retry.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 4));
        idle();
        assertEquals("text 73", dialogMessage());
        assertFalse(a.isSignedIn());
        pauseAndResume(); // a finished result: silent sign-in takes the device's account
        assertTrue(a.isSignedIn());
    }

    @Test
    public void otherFailuresRetryTwiceAfterASecond()
    {
        SharkWrapper a = start(true);
        Intent signIn = started(a, GoogleSignIn.ACTION_SIGN_IN, 9002);
        // Status 8 (internal error) is retried one second later: the first two failures each bring
        // a new sign-in screen, and the third brings none.
        for (int attempt = 0; attempt < 3; attempt++) {
            assertNotNull("attempt " + attempt, signIn);
            shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 8));
            idle();
            // Nothing is retried before the full second has passed.
            assertNull(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            signIn = started(a, GoogleSignIn.ACTION_SIGN_IN, 9002);
        }
        assertNull("the third failure gives up", signIn);
        assertFalse(a.isSignedIn());
    }

    @Test
    public void noSignInWithoutPlayGamesOrInternet()
    {
        SharkWrapper a = start(false);
        assertNull(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002));
        a.showAchievementsScreen();
        assertNull(started(a, GoogleSignIn.ACTION_SIGN_IN, 9002));
        // Without the Play Games app the achievements request shows a dialog instead of a sign-in.
        assertEquals("text 73", dialogMessage());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi and no mobile network the device counts as offline, so init starts no
        // sign-in.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SharkWrapper b = start(true);
        assertNull(started(b, GoogleSignIn.ACTION_SIGN_IN, 9002));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        b.onHandleGGPLay(0, true); // online now: the request inits and signs in
        assertNotNull(started(b, GoogleSignIn.ACTION_SIGN_IN, 9002));
    }

    @Test
    public void advertisingId() throws Exception
    {
        SharkWrapper a = start(true);
        // The id arrives asynchronously, so it reads UNKNOWN at first; the loop polls for up to
        // 100 × 20 ms = 2 s, running the looper each time so the result can be delivered.
        assertEquals("UNKNOWN", a.getGGPlay().getUserAdsID());
        String id = "UNKNOWN";
        for (int i = 0; i < 100 && id.equals("UNKNOWN"); i++) {
            Thread.sleep(20);
            idle();
            id = a.getGGPlay().getUserAdsID();
        }
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(a).getId(), id);
    }
}
