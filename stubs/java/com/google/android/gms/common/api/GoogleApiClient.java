/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service that is not here).
 * Connecting succeeds when the run has signed an account in (Games.signIn), else it fails with
 * SIGN_IN_REQUIRED and no resolution; callbacks arrive on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailed = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailed.add(listener);
            return this;
        }

        /**
         * APIs, options, scopes and popup views are ignored in this stub, and connecting only
         * checks whether Games.signIn has given an account.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailed);
        }
    }

    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;

    protected GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failed) {
        mCallbacks = callbacks;
        mFailed = failed;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void connect() {
        if (mConnected || mConnecting) return;
        mConnecting = true;
        mHandler.post(new Runnable() {
            public void run() {
                mConnecting = false;
                mConnected = Games.getSignedInAccount() != null;
                if (mConnected) {
                    for (ConnectionCallbacks c : mCallbacks) c.onConnected(null);
                } else {
                    // A failure here never has a resolution, unlike real Play services, where
                    // SIGN_IN_REQUIRED usually comes with one that starts the sign-in flow.
                    for (OnConnectionFailedListener l : mFailed) l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }
}
