package com.elbelor.sdk.offerwall.innoclick.ui.view;

import com.elbelor.sdk.offerwall.innoclick.listener.ItemClickListener;

/**
 * A tap on an ad's button starts a try of that ad.
 */
class ItemClickHandler implements ItemClickListener {
    private final InnovalueAdListView view;

    ItemClickHandler(InnovalueAdListView view) {
        this.view = view;
    }

    public void onItemClick(int position) {
        view.startTry(position);
    }
}
