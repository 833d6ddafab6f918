/*
 * Stand-in for Google Play services' availability helper under the obfuscated name the login SDK
 * calls (a(): the instance; a(activity, error, request): shows the error dialog).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public boolean a(Activity activity, int errorCode, int requestCode) {
        new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create().show();
        return true;
    }
}
