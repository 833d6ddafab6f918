/*
 * Stand-in for Google Play Games under the obfuscated names the login SDK calls: c the API,
 * b the games scope and b(client) sign-out, g the achievements (a(client, id) unlock,
 * a(client, id, steps) increment, a(client) their screen), j the leaderboards (a(client, id,
 * score) submit, a(client) all of them, a(client, id) one). Recorded like the readable Games
 * stand-in.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.n;

public class c_2 {
    public static final Object c = Games.API;
    public static final Object b = Games.SCOPE_GAMES;
    public static final Achievements g = new Achievements();
    public static final Leaderboards j = new Leaderboards();

    public static void b(n client) {
        Games.signOut(null);
    }

    public static class Achievements {
        public void a(n client, String id) {
            Games.unlocked.add(id);
            System.out.println("Games: achievement unlocked " + id);
        }

        public void a(n client, String id, int steps) {
            Games.unlocked.add(id + "+" + steps);
            System.out.println("Games: achievement " + id + " incremented by " + steps);
        }

        public Intent a(n client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        public void a(n client, String id, long score) {
            Games.scores.add(id + "=" + score);
            System.out.println("Games: score submitted " + id + "=" + score);
        }

        public Intent a(n client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public Intent a(n client, String id) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", id);
        }
    }
}
