/*
 * Shared by the point requests. It posts to the given path with the user and any extra fields. The
 * listener then gets the answer's point count and message, or the error code and message.
 */
package com.elbelor.sdk.offerwall.innoclick.network;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request whose answer is the user's points, told to the SDK's listener.
 */
class PointRequest {
    static void send(String path, InnovalueUser user, Map<String, String> extra, final InnovalueListener listener) {
        ApiService.post(path, user, extra, new ApiService.Callback() {
            public void onResult(JSONObject json) {
                // A null listener is allowed, and the answer is then dropped. A missing "point"
                // reads as 0.
                if (listener != null) {
                    listener.onPoint(json.optInt("point"), json.optString("message"));
                }
            }

            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }
}
