package com.elbelor.sdk.offerwall.innoclick.listener;

/**
 * Hears the title bar's buttons.
 */
public interface AdViewListener {
    void onLeftClick();

    void onRightClick();
}
