// Stand-in for Play Games' AchievementsClient (outside SDK, not available here): unlocked
// achievements are kept per player id for this process (getUnlocked lets a test read them); the
// achievements screen is an Intent (ACTION_SHOW_ACHIEVEMENTS) the activity starts. failNextScreen
// lets a test make the next screen request fail once, as a network error does.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final Map<String, Set<String>> sUnlocked = new HashMap<>();
    private static Exception sNextScreenFailure;

    private final String mPlayerId;

    AchievementsClient(String playerId) { mPlayerId = playerId; }

    /**
     * Records any id locally; the real call sends the unlock to Play Games, where only the game's
     * defined achievements count.
     */
    public void unlock(String id) { unlock(mPlayerId, id); }

    static synchronized void unlock(String playerId, String id) {
        Set<String> set = sUnlocked.get(playerId);
        if (set == null) sUnlocked.put(playerId, set = new LinkedHashSet<>());
        set.add(id);
    }

    public static synchronized Set<String> getUnlocked(String playerId) {
        Set<String> set = sUnlocked.get(playerId);
        return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(set);
    }

    public static synchronized void failNextScreen(Exception e) { sNextScreenFailure = e; }

    public Task<Intent> getAchievementsIntent() {
        final Exception failure;
        synchronized (AchievementsClient.class) { failure = sNextScreenFailure; sNextScreenFailure = null; }
        return Tasks.onMainLooper(() -> {
            if (failure != null) throw failure;
            return Games.screen(ACTION_SHOW_ACHIEVEMENTS, mPlayerId);
        });
    }
}
