package com.elbelor.sdk.offerwall.innoclick.listener;

import com.elbelor.sdk.offerwall.innoclick.data.PointList;

/**
 * Hears the user's point history, or why it could not be read.
 */
public interface PointLoadListener {
    void onLoaded(PointList points);

    void onFailed(String message);
}
