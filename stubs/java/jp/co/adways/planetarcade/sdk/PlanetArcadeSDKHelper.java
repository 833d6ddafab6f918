/*
 * Stand-in for the score service SDK (a game server that is not here). Validation answers at
 * once; a score is accepted only from a validated helper and is recorded and printed. While the
 * run marks the service offline, validation and submits fail; while it marks it rejecting,
 * validation succeeds and submits fail.
 */
package jp.co.adways.planetarcade.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlanetArcadeSDKHelper {
    public static final List<String> submitted = new ArrayList<String>();
    public static boolean offline;
    public static boolean rejecting;
    private static boolean sDebug;
    private boolean mValidated;
    private boolean mDestroyed;

    public PlanetArcadeSDKHelper(Context context) {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public void validate(final OnValidateCallback callback) {
        if (offline || mDestroyed) {
            callback.onFailure(-1, "service unreachable");
            return;
        }
        mValidated = true;
        callback.onSuccess();
    }

    public boolean isValidated() {
        return mValidated;
    }

    public void submitScore(String clientId, int mainScore, int subScore, OnScoreCallback callback) {
        submit(clientId + "|" + mainScore + "|" + subScore, callback);
    }

    public void submitScoreWithLevel(String clientId, int mainScore, int subScore, int entryLevel, OnScoreCallback callback) {
        submit(clientId + "|" + mainScore + "|" + subScore + "|level " + entryLevel, callback);
    }

    private void submit(String score, OnScoreCallback callback) {
        if (offline || rejecting || !mValidated) {
            mValidated = false;
            callback.onFailure(-1, "service unreachable");
            return;
        }
        submitted.add(score);
        System.out.println("PlanetArcade: score " + score + (sDebug ? " (test)" : ""));
        callback.onSuccess();
    }

    public void destroy() {
        mDestroyed = true;
    }
}
