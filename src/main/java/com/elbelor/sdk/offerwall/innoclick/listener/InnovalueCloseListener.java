package com.elbelor.sdk.offerwall.innoclick.listener;

/**
 * Hears that the offerwall screen closed, with the SDK's destroy flag.
 */
public interface InnovalueCloseListener {
    void onClose(int flag);
}
