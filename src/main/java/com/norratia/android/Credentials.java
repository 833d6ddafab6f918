package com.norratia.android;

import android.content.Context;

/**
 * The developer key, secret and app name that every request to the video-community service
 * carries. The game sets them before any screen opens; a recreated screen sets them again from
 * its saved state.
 */
public class Credentials {
    private static String devKey;
    private static String devSecret;
    private static String appName;

    public static void init(Context context) {
        // Nothing to load: the keys live in the fields above for the whole process.
    }

    static void set(String devKey, String devSecret, String appName) {
        Credentials.devKey = devKey;
        Credentials.devSecret = devSecret;
        Credentials.appName = appName;
    }

    public static String getDevKey() {
        return devKey;
    }

    public static String getDevSecret() {
        return devSecret;
    }

    public static String getAppName() {
        return appName;
    }
}
