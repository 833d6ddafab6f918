package com.elbelor.sdk;

import android.util.Log;

/**
 * Where the SDK reports the exceptions it catches instead of passing them on.
 */
public class VPExceptionHandler {
    public static void report(Throwable e) {
        Log.e("ElbeLor", "caught: " + e, e);
    }
}
