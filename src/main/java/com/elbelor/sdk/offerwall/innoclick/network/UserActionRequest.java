/*
 * Posts a user action of the given type and only logs the outcome. The points the answer reports
 * go to the debug log, and a failure message goes to the error log. Nothing is returned to the
 * caller.
 */
package com.elbelor.sdk.offerwall.innoclick.network;

import android.content.Context;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Tells the service of a user action: 1 the app ran, 2 the user joined, 3 a mission was completed.
 */
public class UserActionRequest {
    private static final String TAG = "UserActionRequest";
    private final InnovalueUser user;

    public UserActionRequest(Context context, InnovalueUser user) {
        this.user = user;
    }

    public void send(final int type) {
        // The type is sent as text, so 2 becomes the form field type=2. It is final so that the
        // callbacks can log it.
        ApiService.post(ApiService.USER_ACTION, user, Collections.singletonMap("type", String.valueOf(type)), new ApiService.Callback() {
            public void onResult(JSONObject json) {
                InnovalueLogger.debug(TAG, "action " + type + " : point=" + json.optInt("point"));
            }

            public void onError(int code, String message) {
                InnovalueLogger.error(TAG, "action " + type + " : " + message);
            }
        });
    }
}
