/*
 * Answers the offerwall list's events for the SDK's own screen. Loads and tries are only written
 * to the debug log. An error shows a long toast in the user's language.
 */
package com.elbelor.sdk.offerwall.innoclick;

import android.widget.Toast;

import com.elbelor.sdk.offerwall.innoclick.data.AdItem;
import com.elbelor.sdk.offerwall.innoclick.listener.AdListListener;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;
import com.elbelor.sdk.offerwall.innoclick.resource.MessageResources;

/**
 * The offerwall screen's list: an error is shown to the user.
 */
class ActivityAdListListener implements AdListListener {
    private static final String TAG = "ActivityAdListListener";
    private final InnovalueSDKActivity activity;

    ActivityAdListListener(InnovalueSDKActivity activity) {
        this.activity = activity;
    }

    public void onLoaded(int count) {
        InnovalueLogger.debug(TAG, count + " ads");
    }

    public void onTry(AdItem item, String url) {
        InnovalueLogger.debug(TAG, "tried " + item.getId() + " -> " + url);
    }

    public void onError(String message) {
        // The message passed in is not shown. The toast text is looked up by the user's locale
        // code, and any language without its own texts gets the English one.
        Toast.makeText(activity, MessageResources.getMessage(MessageResources.LOAD_ERROR, activity.userData.getUser().getLocaleCode()), Toast.LENGTH_LONG).show();
    }
}
