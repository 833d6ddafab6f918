/*
 * Stand-in for Google Play Games (a sign-in service that is not here). The signed-in account is
 * what the run gives it with signIn, until the app signs out; achievements and scores are
 * recorded and printed.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class Games {
    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();
    public static final List<String> unlocked = new ArrayList<String>();
    public static final List<String> scores = new ArrayList<String>();
    private static String sAccount;
    private static Player sPlayer;

    public static void signIn(String accountName, Player player) {
        sAccount = accountName;
        sPlayer = player;
    }

    public static String getSignedInAccount() {
        return sAccount;
    }

    public static Player getSignedInPlayer() {
        return sPlayer;
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        return sAccount;
    }

    /** The app signs out: connecting fails until the run signs an account in again. */
    public static void signOut(GoogleApiClient client) {
        System.out.println("Games: signed out " + sAccount);
        sAccount = null;
        sPlayer = null;
    }

    public static class Achievements {
        /**
         * Unlocks and increments only add to the unlocked list here and nothing reaches Play
         * Games; an increment is kept as its own entry, not added to a step count.
         */
        public static void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
            System.out.println("Games: achievement unlocked " + id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            unlocked.add(id + "+" + numSteps);
            System.out.println("Games: achievement " + id + " incremented by " + numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        /**
         * Every submitted score is kept in the list, not just the best one for each leaderboard,
         * as Play Games keeps.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            scores.add(leaderboardId + "=" + score);
            System.out.println("Games: score submitted " + leaderboardId + "=" + score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }

    public static class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? sPlayer : null;
        }
    }
}
