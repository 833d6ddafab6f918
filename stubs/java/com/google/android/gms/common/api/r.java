/*
 * Stand-in for Google Play services' connection-failed listener under the obfuscated name the
 * login SDK uses (see n).
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class r {
    public abstract void onConnectionFailed(ConnectionResult result);
}
