/*
 * Sends the offerwall's messages to Android's log at debug, info or error level under the caller's
 * tag, with no filtering of its own.
 */
package com.elbelor.sdk.offerwall.innoclick.logger;

import android.util.Log;

/**
 * The offerwall's log.
 */
public class InnovalueLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
