/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service that is not here).
 * It hands the connection to the obfuscated client n: connecting succeeds when the run has signed
 * an account in (Games.signIn), else it fails with SIGN_IN_REQUIRED and no resolution.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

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

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailed);
        }
    }

    /** The connection itself, kept by the obfuscated client that the login SDK uses. */
    private final n mClient;

    protected GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failed) {
        List<q> connected = new ArrayList<q>();
        for (final ConnectionCallbacks c : callbacks) {
            connected.add(new q() {
                public void onConnected(android.os.Bundle bundle) {
                    c.onConnected(bundle);
                }

                public void onConnectionSuspended(int cause) {
                    c.onConnectionSuspended(cause);
                }
            });
        }
        List<r> notConnected = new ArrayList<r>();
        for (final OnConnectionFailedListener l : failed) {
            notConnected.add(new r() {
                public void onConnectionFailed(ConnectionResult result) {
                    l.onConnectionFailed(result);
                }
            });
        }
        mClient = new n(connected, notConnected);
    }

    public boolean isConnected() {
        return mClient.e();
    }

    public void connect() {
        mClient.b();
    }

    public void disconnect() {
        mClient.c();
    }
}
