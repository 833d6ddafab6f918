/*
 * Takes the result of the point history fetch into its screen. On success it stores the list
 * first; with either outcome it then hides the progress and refreshes the list.
 */
package com.elbelor.sdk.offerwall.innoclick.ui;

import com.elbelor.sdk.offerwall.innoclick.data.PointList;
import com.elbelor.sdk.offerwall.innoclick.listener.PointLoadListener;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;

/**
 * Shows the fetched point history in its screen; a failed fetch shows the empty list.
 */
class PointLoadHandler implements PointLoadListener {
    private static final String TAG = "PointLoadHandler";
    private final InnovaluePointActivity activity;

    PointLoadHandler(InnovaluePointActivity activity) {
        this.activity = activity;
    }

    public void onLoaded(PointList points) {
        // Stored before the refresh so that the list redraws with the new entries.
        activity.pointList = points;
        activity.hideProgress();
        activity.refreshList();
    }

    public void onFailed(String message) {
        // A failure only logs the message, so the screen keeps whatever list it already had.
        InnovalueLogger.error(TAG, message);
        activity.hideProgress();
        activity.refreshList();
    }
}
