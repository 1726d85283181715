// Stand-in for Play Games' Games entry point (outside SDK, not available here): scopes, the API for
// the old GoogleApiClient, the clients for a signed-in account, and the old-API Achievements and
// Leaderboards, which act for the client's signed-in account (GoogleSignIn) when it is connected.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.PLAYER_ID";
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final OldAchievements Achievements = new OldAchievements();
    public static final OldLeaderboards Leaderboards = new OldLeaderboards();

    private Games() {}

    static Intent screen(String action, String playerId) {
        return new Intent(action).putExtra(EXTRA_PLAYER_ID, playerId);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) { return new AchievementsClient(account.getId()); }
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) { return new LeaderboardsClient(account.getId()); }
    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) { return new EventsClient(); }
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) { return new PlayersClient(account.getId()); }
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) { return new GamesClient(); }

    /**
     * Acts for the process's last signed-in account, not for an account tied to this client as the
     * real old API does.
     */
    private static String playerOf(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (!client.isConnected() || account == null) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return account.getId();
    }

    public static final class GamesOptions {
        private GamesOptions() {}
        public static Builder builder() { return new Builder(); }
        public static final class Builder {
            public GamesOptions build() { return new GamesOptions(); }
        }
    }

    public static final class OldAchievements {
        public void unlock(GoogleApiClient client, String id) { AchievementsClient.unlock(playerOf(client), id); }
        public Intent getAchievementsIntent(GoogleApiClient client) { return screen(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, playerOf(client)); }
    }

    public static final class OldLeaderboards {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) { LeaderboardsClient.submitScore(playerOf(client), leaderboardId, score); }
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) { return screen(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, playerOf(client)); }
    }
}
