/*
 * Stand-in for Google Play Games' Player (a sign-in service that is not here).
 */
package com.google.android.gms.games;

public class Player {
    private final String mId;
    private final String mName;
    private final String mImageUrl;

    public Player(String id, String name, String imageUrl) {
        mId = id;
        mName = name;
        mImageUrl = imageUrl;
    }

    public String getPlayerId() {
        return mId;
    }

    public String getDisplayName() {
        return mName;
    }

    public String getHiResImageUrl() {
        return mImageUrl;
    }
}
