/*
 * Stand-in for Google's auth token helper under the obfuscated name the login SDK calls
 * (a(context, account, scope): an OAuth token for the signed-in account).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class b {
    public static String a(Context context, String accountName, String scope) throws IOException {
        if (accountName == null) throw new IOException("no account");
        return "ya29." + Integer.toHexString((accountName + " " + scope).hashCode());
    }
}
