/*
 * Posts a point-history request for the user. The listener gets either a PointList built from the
 * answer's "points" array or the failure message. The context is not kept, and each fetch call
 * sends a new request.
 */
package com.elbelor.sdk.offerwall.innoclick.network;

import android.content.Context;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.data.PointList;
import com.elbelor.sdk.offerwall.innoclick.listener.PointLoadListener;

import org.json.JSONObject;

/**
 * Fetches the user's point history.
 */
public class PointFetcher {
    private final InnovalueUser user;
    private final PointLoadListener listener;

    public PointFetcher(Context context, InnovalueUser user, PointLoadListener listener) {
        this.user = user;
        this.listener = listener;
    }

    public void fetch() {
        ApiService.post(ApiService.POINT_HISTORY, user, null, new ApiService.Callback() {
            public void onResult(JSONObject json) {
                // A success answer without a "points" array still counts as loaded and gives an
                // empty list.
                listener.onLoaded(new PointList(json.optJSONArray("points")));
            }

            public void onError(int code, String message) {
                listener.onFailed(message);
            }
        });
    }
}
