// Stand-in for Play Games' LeaderboardsClient (outside SDK, not available here): submitted scores
// are kept per player id and leaderboard for this process (getScores lets a test read them); the
// leaderboards screen is an Intent (ACTION_SHOW_LEADERBOARDS) the activity starts.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private static final Map<String, List<Long>> sScores = new HashMap<>();

    private final String mPlayerId;

    LeaderboardsClient(String playerId) { mPlayerId = playerId; }

    public void submitScore(String leaderboardId, long score) { submitScore(mPlayerId, leaderboardId, score); }

    static synchronized void submitScore(String playerId, String leaderboardId, long score) {
        String key = playerId + "/" + leaderboardId;
        List<Long> list = sScores.get(key);
        if (list == null) sScores.put(key, list = new ArrayList<>());
        // Every score is appended; the real service keeps only each player's best score per
        // leaderboard and time span.
        list.add(score);
    }

    public static synchronized List<Long> getScores(String playerId, String leaderboardId) {
        List<Long> list = sScores.get(playerId + "/" + leaderboardId);
        return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.onMainLooper(() -> Games.screen(ACTION_SHOW_LEADERBOARDS, mPlayerId));
    }
}
