package com.elbelor.sdk.offerwall;

/**
 * Hears that the offerwall screen closed, with its close flag.
 */
public interface OnOfferwallClosedListener {
    void closed(boolean param);
}
