package com.elbelor.sdk.offerwall.innoclick.listener;

import com.elbelor.sdk.offerwall.innoclick.data.AdItem;

/**
 * Hears the service's answer to trying an ad: where to send the user, or why not.
 */
public interface TryListener {
    void onTried(AdItem item, int position, String url);

    void onFailed(String message);
}
