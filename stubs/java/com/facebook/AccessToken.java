/*
 * Stand-in for the Facebook SDK's access token (see FacebookSdk): the current token is set by a
 * login and cleared by a logout.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /** The token stays valid while the device's Facebook user is the one it was made for. */
    public static void refreshCurrentAccessTokenAsync() {
        if (sCurrent != null && (FacebookSdk.sUser == null || !sCurrent.mUserId.equals(FacebookSdk.sUser.optString("id")))) sCurrent = null;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
