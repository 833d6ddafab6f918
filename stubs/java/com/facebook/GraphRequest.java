/*
 * Stand-in for the Facebook SDK's graph requests (see FacebookSdk): "me" answers the device's
 * user (the fields asked for), "my friends" its friends; answers arrive on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final GraphJSONObjectCallback mObjectCallback;
    private final GraphJSONArrayCallback mArrayCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        mObjectCallback = objectCallback;
        mArrayCallback = arrayCallback;
    }

    /**
     * The token is ignored in this stub: the answer always comes from FacebookSdk's current user,
     * whereas the real SDK asks the Graph API as the token's user.
     */
    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(null, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns nothing in this stub, unlike the real SDK, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mObjectCallback != null) {
                    JSONObject me = new JSONObject();
                    try {
                        for (String field : mParameters.getString("fields", "id,name").split(",")) {
                            if (FacebookSdk.sUser != null && FacebookSdk.sUser.has(field)) me.put(field, FacebookSdk.sUser.get(field));
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    mObjectCallback.onCompleted(FacebookSdk.sUser == null ? null : me, new GraphResponse());
                } else {
                    mArrayCallback.onCompleted(FacebookSdk.sFriends, new GraphResponse());
                }
            }
        });
    }
}
