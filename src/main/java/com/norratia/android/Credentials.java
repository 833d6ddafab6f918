package com.norratia.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The developer key, secret and app name that every request to the video-community service
 * carries. They are kept in the app's preferences so a recreated screen finds them again.
 */
public class Credentials {
    private static final String PREFS = "norratia_credentials";
    private static SharedPreferences sPrefs;
    private static String sDevKey;
    private static String sDevSecret;
    private static String sAppName;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sDevKey == null) {
            sDevKey = sPrefs.getString("dev_key", null);
            sDevSecret = sPrefs.getString("dev_secret", null);
            sAppName = sPrefs.getString("app_name", null);
        }
    }

    static void set(String devKey, String devSecret, String appName) {
        sDevKey = devKey;
        sDevSecret = devSecret;
        sAppName = appName;
        if (sPrefs != null) {
            sPrefs.edit().putString("dev_key", devKey).putString("dev_secret", devSecret).putString("app_name", appName).apply();
        }
    }

    public static String getDevKey() {
        return sDevKey;
    }

    public static String getDevSecret() {
        return sDevSecret;
    }

    public static String getAppName() {
        return sAppName;
    }
}
