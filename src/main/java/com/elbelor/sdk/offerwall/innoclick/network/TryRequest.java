/*
 * Posts a try of one ad, naming it by its id. The listener gets the ad, its list position and the
 * "url" from the answer, or else the failure message. The position is only carried through so that
 * the listener can find the row.
 */
package com.elbelor.sdk.offerwall.innoclick.network;

import android.content.Context;

import com.elbelor.sdk.offerwall.innoclick.data.AdItem;
import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.listener.TryListener;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Starts a try of an ad with the service, which answers where to send the user.
 */
public class TryRequest {
    private final InnovalueUser user;
    private final AdItem item;
    private final int position;
    private final TryListener listener;

    public TryRequest(Context context, InnovalueUser user, AdItem item, int position, TryListener listener) {
        this.user = user;
        this.item = item;
        this.position = position;
        this.listener = listener;
    }

    public void execute() {
        ApiService.post(ApiService.TRY, user, Collections.singletonMap("ad", item.getId()), new ApiService.Callback() {
            public void onResult(JSONObject json) {
                // A success answer without a "url" gives an empty string, not null.
                listener.onTried(item, position, json.optString("url"));
            }

            public void onError(int code, String message) {
                // The error code is dropped; only the message reaches the listener.
                listener.onFailed(message);
            }
        });
    }
}
