// Stand-in for Play Games' PlayersClient (outside SDK, not available here): the player search
// screen is an Intent (ACTION_SEARCH_PLAYERS).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public static final String ACTION_SEARCH_PLAYERS = "com.google.android.gms.games.SEARCH_PLAYERS";

    private final String mPlayerId;

    PlayersClient(String playerId) { mPlayerId = playerId; }

    public Task<Intent> getPlayerSearchIntent() {
        return Tasks.onMainLooper(() -> Games.screen(ACTION_SEARCH_PLAYERS, mPlayerId));
    }
}
