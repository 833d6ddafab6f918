/*
 * Stand-in for the Facebook SDK's graph response (see GraphRequest).
 */
package com.facebook;

public class GraphResponse {
    private final String mRawResponse;

    GraphResponse(String rawResponse) {
        mRawResponse = rawResponse;
    }

    public String getRawResponse() {
        return mRawResponse;
    }
}
