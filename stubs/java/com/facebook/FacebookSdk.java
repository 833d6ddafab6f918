/*
 * Stand-in for the Facebook SDK (a sign-in service that is not here). The Facebook user on the
 * device is what the run gives it (setUser: id, name, e-mail, friends); with none, a login is
 * cancelled.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSdk {
    static JSONObject sUser;
    static JSONArray sFriends = new JSONArray();

    public static void sdkInitialize(Context context) {
        // Nothing to set up: the user is what the run gives (setUser).
    }

    public static String userId() {
        return sUser == null ? null : sUser.optString("id", null);
    }

    public static void setUser(JSONObject user, JSONArray friends) {
        sUser = user;
        sFriends = friends == null ? new JSONArray() : friends;
        if (user == null) AccessToken.setCurrentAccessToken(null);
    }
}
