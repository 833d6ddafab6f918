/*
 * Stand-in for Google's auth token helper (getToken: an OAuth token for the signed-in account).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null) throw new IOException("no account");
        return "ya29." + Integer.toHexString((accountName + " " + scope).hashCode());
    }
}
