package com.elbelor.sdk.offerwall.innoclick.ui.view;

import com.elbelor.sdk.offerwall.innoclick.listener.AdLoadListener;

/**
 * Shows the fetched ads in the list, and tells the list's listener.
 */
class AdLoadHandler implements AdLoadListener {
    private final InnovalueAdListView view;

    AdLoadHandler(InnovalueAdListView view) {
        this.view = view;
    }

    public void onLoaded() {
        view.hideProgress();
        view.showList();
        if (view.resultListener != null) {
            view.resultListener.onLoaded(view.adFetcher.getAdList().getItems().size());
        }
    }

    public void onFailed(String message) {
        view.hideProgress();
        view.showList();
        if (view.resultListener != null) {
            view.resultListener.onError(message);
        }
    }
}
