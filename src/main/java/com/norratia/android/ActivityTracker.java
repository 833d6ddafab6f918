package com.norratia.android;

import android.util.Log;

/**
 * Logs the SDK's screens shown, by screen type.
 */
public class ActivityTracker {
    public static void track(int screenType) {
        Log.d("Norratia", "screen " + screenType + " shown");
    }
}
