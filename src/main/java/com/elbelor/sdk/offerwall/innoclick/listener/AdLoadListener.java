package com.elbelor.sdk.offerwall.innoclick.listener;

/**
 * Hears that the ad list was fetched, or why it was not.
 */
public interface AdLoadListener {
    void onLoaded();

    void onFailed(String message);
}
