package com.elbelor.sdk.offerwall.innoclick.ui;

import com.elbelor.sdk.offerwall.innoclick.listener.AdViewListener;

/**
 * The point screen's title bar: its right button goes back to the offerwall.
 */
class AdViewHandler implements AdViewListener {
    private final InnovaluePointActivity activity;

    AdViewHandler(InnovaluePointActivity activity) {
        this.activity = activity;
    }

    public void onLeftClick() {
    }

    public void onRightClick() {
        activity.finish();
    }
}
