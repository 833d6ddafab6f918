package com.elbelor.sdk.offerwall.innoclick.network;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.util.vphttpclient.IResponseListener;
import com.elbelor.sdk.util.vphttpclient.IVPHttpClient;
import com.elbelor.sdk.util.vphttpclient.Response;
import com.elbelor.sdk.util.vphttpclient.VPHttpClientAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offerwall service: every request is a form POST through the SDK's HTTP client carrying the
 * user (publisher id, user id, device id, advertising id, language); every answer is a JSON
 * object whose "result" is 0 on success, else an error code with a "message".
 */
public class ApiService {
    public static final String URL = "https://api.offerwall.example/v1/";
    public static final String USER_INIT = "user/init";
    public static final String AD_LIST = "ads";
    public static final String TRY = "try";
    public static final String USER_ACTION = "action";
    public static final String TOTAL_POINT = "points/total";
    public static final String BUY_POINT = "points/buy";
    public static final String POINT_HISTORY = "points/history";

    /** Hears the service's JSON answer, or an error (code -1 when there was no answer). */
    public interface Callback {
        void onResult(JSONObject json);

        void onError(int code, String message);
    }

    static Map<String, String> userParams(InnovalueUser user) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("pid", user.getPid());
        params.put("uid", user.getUserID());
        params.put("did", user.getDeviceID());
        params.put("adid", user.getAdID());
        params.put("locale", user.getLocaleCode());
        return params;
    }

    public static void post(String path, InnovalueUser user, Map<String, String> extra, final Callback callback) {
        Map<String, String> params = userParams(user);
        if (extra != null) {
            params.putAll(extra);
        }
        VPHttpClientAsyncTask.PostAsync(URL + path, params, null, new IResponseListener() {
            public void onComplete(IVPHttpClient client, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body == null ? "" : response.body);
                    if (json.optInt("result", -1) == 0) {
                        callback.onResult(json);
                    } else {
                        callback.onError(json.optInt("result", -1), json.optString("message", "error " + response.code));
                    }
                } catch (JSONException e) {
                    callback.onError(-1, "bad answer " + response.code);
                }
            }

            public void onIncomplete(IVPHttpClient client) {
                callback.onError(-1, "no answer");
            }
        });
    }
}
