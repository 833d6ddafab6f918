/*
 * Stand-in for Google Play services' availability helper (getInstance(); showErrorDialogFragment
 * shows the error dialog).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create().show();
        return true;
    }
}
