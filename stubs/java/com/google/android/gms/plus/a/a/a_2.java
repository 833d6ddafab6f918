/*
 * Stand-in for a Google+ person under the obfuscated name the login SDK calls: e() the display
 * name, f() the id, g() the image (its e(): the URL). Made from the signed-in player.
 */
package com.google.android.gms.plus.a.a;

import com.google.android.gms.games.Player;

public class a_2 {
    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String e() {
            return mUrl;
        }
    }

    private final Player mPlayer;

    public a_2(Player player) {
        mPlayer = player;
    }

    public String e() {
        return mPlayer.getDisplayName();
    }

    public String f() {
        return mPlayer.getPlayerId();
    }

    public Image g() {
        return new Image(mPlayer.getHiResImageUrl());
    }
}
