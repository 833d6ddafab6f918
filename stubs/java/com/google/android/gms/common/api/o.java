/*
 * Stand-in for Google Play services' API client builder under the obfuscated name the login SDK
 * calls: a(callbacks), a(failed listener), a(api, options), a(scope or view), b() build.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class o {
    private final List<q> mCallbacks = new ArrayList<q>();
    private final List<r> mFailed = new ArrayList<r>();

    public o(Context context) {
    }

    public o a(q callbacks) {
        mCallbacks.add(callbacks);
        return this;
    }

    public o a(r listener) {
        mFailed.add(listener);
        return this;
    }

    public o a(Object api, Object options) {
        return this;
    }

    public o a(Object scopeOrView) {
        return this;
    }

    public n b() {
        return new n(mCallbacks, mFailed);
    }
}
