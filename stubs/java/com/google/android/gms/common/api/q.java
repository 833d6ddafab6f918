/*
 * Stand-in for Google Play services' connection callbacks under the obfuscated name the login
 * SDK uses (see n).
 */
package com.google.android.gms.common.api;

public abstract class q {
    public abstract void onConnected(android.os.Bundle bundle);

    public abstract void onConnectionSuspended(int cause);
}
