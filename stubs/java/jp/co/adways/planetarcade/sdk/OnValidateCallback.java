/*
 * Stand-in for the score service SDK's validation callback (the score service is a game server
 * that is not here; see PlanetArcadeSDKHelper).
 */
package jp.co.adways.planetarcade.sdk;

public interface OnValidateCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
