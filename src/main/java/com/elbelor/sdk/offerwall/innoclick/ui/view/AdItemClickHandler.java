package com.elbelor.sdk.offerwall.innoclick.ui.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an ad's row starts a try of that ad.
 */
class AdItemClickHandler implements AdapterView.OnItemClickListener {
    private final InnovalueAdListView view;

    AdItemClickHandler(InnovalueAdListView view) {
        this.view = view;
    }

    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        view.startTry(position);
    }
}
