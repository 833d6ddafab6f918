package com.elbelor.sdk.offerwall;

/**
 * Hears the user's offerwall points, or why they could not be read.
 */
public interface GetPointListener {
    void got(int point, String msg);

    void failedToGet(String msg);
}
