package com.elbelor.sdk.offerwall;

/**
 * Hears the points left after spending, or why they could not be spent.
 */
public interface UsePointListener {
    void used(int point, String msg);

    void failedToUse(String msg);
}
