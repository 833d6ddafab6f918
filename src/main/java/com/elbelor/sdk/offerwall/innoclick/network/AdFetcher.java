package com.elbelor.sdk.offerwall.innoclick.network;

import android.content.Context;

import com.elbelor.sdk.offerwall.innoclick.data.AdList;
import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.listener.AdLoadListener;

import org.json.JSONObject;

/**
 * Fetches the ads the service lists for the user, for the SDK's own screen or a view the app
 * placed itself (autoLoad): the list is the same for both.
 */
public class AdFetcher {
    private final InnovalueUser user;
    private final AdLoadListener listener;
    private AdList adList = new AdList();

    public AdFetcher(Context context, InnovalueUser user, AdLoadListener listener, boolean autoLoad) {
        this.user = user;
        this.listener = listener;
    }

    public void load() {
        ApiService.post(ApiService.AD_LIST, user, null, new ApiService.Callback() {
            public void onResult(JSONObject json) {
                adList = new AdList(json.optJSONArray("ads"));
                listener.onLoaded();
            }

            public void onError(int code, String message) {
                listener.onFailed(message);
            }
        });
    }

    public AdList getAdList() {
        return adList;
    }
}
