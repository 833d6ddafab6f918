/*
 * Stand-in for Google+ (a sign-in service that is not here): the API and its options, the login
 * scope, the account API (clearDefaultAccount forgets the account, getAccountName) and the people
 * API (getCurrentPerson: the signed-in person). The account is the one the run signed in
 * (Games.signIn).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Object API = new Object();
    public static final Object SCOPE_PLUS_LOGIN = new Object();
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) {
            System.out.println("Google+: default account cleared");
            Games.signOut(null);
        }

        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient must be connected.");
            return Games.getSignedInAccount();
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            Player player = Games.getSignedInPlayer();
            return client.isConnected() && player != null ? new Person(player) : null;
        }
    }

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
