package com.elbelor.sdk.offerwall.innoclick.ui.view;

import android.content.Intent;
import android.net.Uri;

import com.elbelor.sdk.offerwall.innoclick.data.AdItem;
import com.elbelor.sdk.offerwall.innoclick.listener.TryListener;

/**
 * Opens the target of a tried ad, leaves that ad out of the list until it is fetched again, and
 * tells the list's listener.
 */
class TryHandler implements TryListener {
    private final InnovalueAdListView view;

    TryHandler(InnovalueAdListView view) {
        this.view = view;
    }

    public void onTried(AdItem item, int position, String url) {
        view.hideProgress();
        view.excludedAdId = item.getId();
        if (url != null && url.length() > 0) {
            view.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (view.resultListener != null) {
            view.resultListener.onTry(item, url);
        }
    }

    public void onFailed(String message) {
        view.hideProgress();
        if (view.resultListener != null) {
            view.resultListener.onError(message);
        }
    }
}
