package com.elbelor.sdk.offerwall.innoclick.listener;

/**
 * Hears the answers to point requests: the user's points, or the service's error.
 */
public interface InnovalueListener {
    void onPoint(int point, String message);

    void onError(int code, String message);
}
