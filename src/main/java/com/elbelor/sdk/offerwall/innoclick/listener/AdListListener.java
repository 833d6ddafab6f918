package com.elbelor.sdk.offerwall.innoclick.listener;

import com.elbelor.sdk.offerwall.innoclick.data.AdItem;

/**
 * Hears what happens in an offerwall list: the ads shown, an ad tried, an error.
 */
public interface AdListListener {
    void onLoaded(int count);

    void onTry(AdItem item, String url);

    void onError(String message);
}
