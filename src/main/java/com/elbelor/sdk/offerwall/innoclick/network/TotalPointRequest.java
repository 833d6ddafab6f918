/*
 * Builds a total-points request for the user. send posts it with no extra fields through
 * PointRequest, so the listener gets the points or the error, and a null listener is allowed.
 */
package com.elbelor.sdk.offerwall.innoclick.network;

import android.content.Context;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueListener;

/**
 * Asks the service for the user's total points.
 */
public class TotalPointRequest {
    private final InnovalueUser user;
    private final InnovalueListener listener;

    public TotalPointRequest(Context context, InnovalueUser user, InnovalueListener listener) {
        this.user = user;
        this.listener = listener;
    }

    public void send() {
        PointRequest.send(ApiService.TOTAL_POINT, user, null, listener);
    }
}
