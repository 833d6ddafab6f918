/*
 * Stand-in for the score service SDK's score callback (see PlanetArcadeSDKHelper).
 */
package jp.co.adways.planetarcade.sdk;

public interface OnScoreCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
