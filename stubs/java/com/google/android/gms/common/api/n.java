/*
 * Stand-in for Google Play services' API client under the obfuscated name the login SDK calls:
 * b() connect, c() disconnect, d() reconnect, e() is connected, f() is connecting (the readable
 * GoogleApiClient stand-in hands on to it). It connects when the run has signed an account in
 * (Games.signIn), else it fails with SIGN_IN_REQUIRED and no resolution; callbacks arrive on the
 * main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.List;

public class n {
    private final List<q> mCallbacks;
    private final List<r> mFailed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;

    n(List<q> callbacks, List<r> failed) {
        mCallbacks = callbacks;
        mFailed = failed;
    }

    public void b() {
        if (mConnected || mConnecting) return;
        mConnecting = true;
        mHandler.post(new Runnable() {
            public void run() {
                mConnecting = false;
                mConnected = Games.getSignedInAccount() != null;
                if (mConnected) {
                    for (q c : mCallbacks) c.onConnected(null);
                } else {
                    for (r l : mFailed) l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void c() {
        mConnected = false;
        mConnecting = false;
    }

    public void d() {
        c();
        b();
    }

    public boolean e() {
        return mConnected;
    }

    public boolean f() {
        return mConnecting;
    }
}
