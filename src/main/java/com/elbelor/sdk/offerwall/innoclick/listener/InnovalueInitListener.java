package com.elbelor.sdk.offerwall.innoclick.listener;

/**
 * Hears whether the offerwall service registered the user.
 */
public interface InnovalueInitListener {
    void onInitialized();

    void onFailed(String message);
}
