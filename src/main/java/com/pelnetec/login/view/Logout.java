/*
 * Signs the user out of Facebook and Google Play services, then closes the activity with
 * RESULT_OK. startActivity builds the Google client, records the logout preference and logs out of
 * Facebook. onStart connects the client, and the connection callbacks clear the Plus default
 * account, sign out of Games and finish. A connection and a connection failure both end the
 * activity with RESULT_OK, so the caller cannot tell them apart. The client field is assigned only
 * in startActivity, yet onStart, onStop and onActivityResult dereference it.
 */
package com.pelnetec.login.view;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class Logout extends LoginBase {

    GoogleApiClient mGoogleApiClient;

    private GoogleApiClient buildGoogleApiClient() {
        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The account is cleared and signed out only while connected, but the
                        // activity finishes with RESULT_OK either way.
                        if (mGoogleApiClient.isConnected()) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            Games.signOut(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                            mGoogleApiClient.connect();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is retried, so onConnected still gets a chance to
                        // run the sign-out calls.
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // No Google sign-out happens on this path.
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        // Both APIs and their scopes are needed by the calls in onConnected: Plus.AccountApi works
        // only with Plus.API, and Games.signOut only with Games.API.
        return googleApiClientBuilder
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API, Games.GamesOptions.builder().build())
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 returning RESULT_OK leads to reconnect(), and only while not connected.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            if(!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.reconnect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void startActivity() {
        super.startActivity();

        // Only built here; connecting waits for onStart.
        mGoogleApiClient = buildGoogleApiClient();

        // This is recorded before the token check, so the preference is set even when no Facebook
        // session exists.
        coreLogic.setPrefLogout();

        // Logout
        if(AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }

        LoginManager.getInstance().logOut();
    }
}
