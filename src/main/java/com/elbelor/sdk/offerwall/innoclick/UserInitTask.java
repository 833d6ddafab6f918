/*
 * Registers the user with the offerwall service in two steps. The background step fills the user's
 * device id and advertising id. The main-thread step then posts the user-init request and reports
 * success or failure to the SDK's init listener, if one is set. The post must come after the
 * background step so that its form carries both ids.
 */
package com.elbelor.sdk.offerwall.innoclick;

import android.content.Context;
import android.os.AsyncTask;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.network.ApiService;

import org.json.JSONObject;

/**
 * Reads the device's ids off the main thread, then registers the user with the offerwall service
 * and tells the SDK's init listener.
 */
class UserInitTask extends AsyncTask<Void, Void, Void> {
    private final InnovalueSDK sdk;
    private final Context context;

    UserInitTask(InnovalueSDK sdk, Context context) {
        this.sdk = sdk;
        // Keeps the application context so that the running task holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        InnovalueUser user = sdk.userData.getUser();
        user.setDeviceID(sdk.readDeviceId(context));
        user.setAdID(sdk.readAdvertisingId(context));
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // Only whether the request succeeded decides which listener method runs; the JSON answer
        // itself is not read.
        ApiService.post(ApiService.USER_INIT, sdk.userData.getUser(), null, new ApiService.Callback() {
            public void onResult(JSONObject json) {
                if (sdk.initListener != null) {
                    sdk.initListener.onInitialized();
                }
            }

            public void onError(int code, String message) {
                if (sdk.initListener != null) {
                    sdk.initListener.onFailed(message);
                }
            }
        });
    }
}
