package com.elbelor.sdk.offerwall.innoclick.listener;

/**
 * Hears a tap on an ad's button in the list.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
