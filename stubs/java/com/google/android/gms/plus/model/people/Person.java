/*
 * Stand-in for a Google+ person: the display name, the id and the image URL, made from the
 * signed-in player.
 */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.games.Player;

public class Person {
    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final Player mPlayer;

    public Person(Player player) {
        mPlayer = player;
    }

    public String getDisplayName() {
        return mPlayer.getDisplayName();
    }

    public String getId() {
        return mPlayer.getPlayerId();
    }

    public Image getImage() {
        return new Image(mPlayer.getHiResImageUrl());
    }
}
