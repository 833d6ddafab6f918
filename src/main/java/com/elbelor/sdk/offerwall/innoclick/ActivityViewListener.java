package com.elbelor.sdk.offerwall.innoclick;

import android.content.Intent;

import com.elbelor.sdk.offerwall.innoclick.listener.AdViewListener;
import com.elbelor.sdk.offerwall.innoclick.ui.InnovaluePointActivity;

/**
 * The offerwall screen's title bar: left opens the point history, right closes the offerwall.
 */
class ActivityViewListener implements AdViewListener {
    private final InnovalueSDKActivity activity;

    ActivityViewListener(InnovalueSDKActivity activity) {
        this.activity = activity;
    }

    public void onLeftClick() {
        activity.startActivity(new Intent(activity, InnovaluePointActivity.class).putExtra("mUser", activity.userData));
    }

    public void onRightClick() {
        activity.finish();
    }
}
