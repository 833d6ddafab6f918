/*
 * Stand-in for Google+ under the obfuscated names the login SDK calls: c the API, d the login
 * scope, h the account API (a(client) forgets the default account, b(client) the account name),
 * g the people API (a(client) the signed-in person). The account is the one the run signed in
 * (Games.signIn).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.n;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.a.a.a_2;

public class d {
    public static final Object c = new Object();
    public static final Object d = new Object();
    public static final Accounts h = new Accounts();
    public static final People g = new People();

    public static class Accounts {
        public void a(n client) {
            System.out.println("Google+: default account cleared");
            Games.signOut(null);
        }

        public String b(n client) {
            if (!client.e()) throw new IllegalStateException("GoogleApiClient must be connected.");
            return Games.getSignedInAccount();
        }
    }

    public static class People {
        public a_2 a(n client) {
            Player player = Games.getSignedInPlayer();
            return client.e() && player != null ? new a_2(player) : null;
        }
    }
}
