// Stand-in for Google Play Games services (sign-in, achievements, leaderboards), written for this project's calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The local player of this device and their games data. Unlocks and scores count only while the
 * player is signed in. The screens are intents to start for a result; a player who signs out in
 * one of them ends it with RESULT_RECONNECT_REQUIRED.
 */
public final class GamesClient {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static boolean signedIn;
    /** Achievement ids unlocked, and the best score per leaderboard id. */
    public static final Set<String> unlocked = new HashSet<>();
    public static final Map<String, Long> scores = new HashMap<>();

    private GamesClient() {
    }

    public static Task<Void> signIn() {
        signedIn = true;
        return Tasks.forResult(null);
    }

    /** What a player does in a games screen before it answers RESULT_RECONNECT_REQUIRED. */
    public static void signOut() {
        signedIn = false;
    }

    public static void unlock(String achievementId) {
        if (signedIn) {
            unlocked.add(achievementId);
        }
    }

    public static void submitScore(String leaderboardId, long score) {
        if (signedIn) {
            scores.merge(leaderboardId, score, Math::max);
        }
    }

    public static Intent getAchievementsIntent() {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public static Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
