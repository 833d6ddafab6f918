package com.elbelor.sdk.system;

import android.os.Build;

import com.elbelor.sdk.ElbeLor;

/**
 * What the SDK tells servers about itself and the device.
 */
public class NetworkInfo {
    public static String getUserAgentString() {
        return "ElbeLor/" + ElbeLor.SDK_VERSION + " (" + ElbeLor.SDK_TYPE + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
