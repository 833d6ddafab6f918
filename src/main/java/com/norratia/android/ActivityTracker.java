package com.norratia.android;

import android.util.Log;
import android.util.SparseIntArray;

/**
 * Counts the SDK's screens shown, by screen type.
 */
public class ActivityTracker {
    private static final SparseIntArray sShown = new SparseIntArray();

    public static void track(int screenType) {
        sShown.put(screenType, sShown.get(screenType) + 1);
        Log.d("Norratia", "screen " + screenType + " shown " + sShown.get(screenType) + " times");
    }

    public static int shown(int screenType) {
        return sShown.get(screenType);
    }
}
