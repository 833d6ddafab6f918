package com.norratia.android;

import android.content.pm.ActivityInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The video-community SDK's entry point: the game gives it its credentials; its screens report
 * to the game when they appear and disappear.
 */
public class Norratia {
    public static final String SERVICE_URL = "https://api.norratia.example/v1/";
    static final String GAME_OBJECT = "NorratiaManager";

    public static void initKeyAndSecret(String devKey, String devSecret, String appName) {
        Credentials.set(devKey, devSecret, appName);
    }

    /** The SDK's screens follow the game, which plays in landscape. */
    public static int getActivityOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static void notifyViewDidAppear() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnViewDidAppear", "");
    }

    public static void notifyViewDidDisappear() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnViewDidDisappear", "");
    }

    public static class Logger {
        public static void error(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
