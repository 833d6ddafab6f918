package com.elbelor.sdk.util;

import android.util.Log;

/**
 * The SDK's log, filtered by level: 0 logs nothing, 1 checkpoints (cp), 2 also debug (d),
 * 3 also verbose (v).
 */
public class VPLog {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_CHECKPOINT = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_VERBOSE = 3;
    private static int level = LEVEL_DEBUG;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void cp(String tag, String message) {
        if (level >= LEVEL_CHECKPOINT) {
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (level >= LEVEL_DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (level >= LEVEL_VERBOSE) {
            Log.v(tag, message);
        }
    }
}
