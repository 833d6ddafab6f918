package com.pelnetec.login.view;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;
import com.google.android.gms.games.c_2;
import com.google.android.gms.games.i;
import com.google.android.gms.plus.d;
import com.google.android.gms.plus.f;

/**
 * Signs out of the game services client and of Facebook, then always finishes with RESULT_OK.
 */
public class Logout extends LoginBase {

    n mGoogleApiClient;

    private n buildGoogleApiClient() {
        o googleApiClientBuilder = new o(this)
                .a(new q() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // d.h.a and c_2.b are called only while e() holds, but the activity
                        // finishes with RESULT_OK either way.
                        if (mGoogleApiClient.e()) {
                            d.h.a(mGoogleApiClient);
                            c_2.b(mGoogleApiClient);
                            mGoogleApiClient.c();
                            mGoogleApiClient.b();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        mGoogleApiClient.b();
                    }
                })
                .a(new r() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failed connection also finishes with RESULT_OK, so the caller sees the
                        // same result as a completed logout.
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        return googleApiClientBuilder
                .a(d.c, f.a().a())
                .a(d.d)
                .a(c_2.c, i.b().a())
                .a(c_2.b)
                .b();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 returning RESULT_OK leads to d(), and only while e() is false.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            if(!mGoogleApiClient.e()) {
                mGoogleApiClient.d();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // mGoogleApiClient is assigned in startActivity(), so this call relies on that having run
        // first.
        mGoogleApiClient.b();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mGoogleApiClient.e()) {
            mGoogleApiClient.c();
        }
    }

    @Override
    protected void startActivity() {
        super.startActivity();

        // The client is built before the token check below, so it exists even when no Facebook
        // token is present.
        mGoogleApiClient = buildGoogleApiClient();

        coreLogic.setPrefLogout();

        // Logout
        if(AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }

        LoginManager.getInstance().logOut();
    }
}
