package com.elbelor.sdk.util.vphttpclient;

/**
 * Hears how an HTTP exchange ended: with a response, or with none (no connection, an error).
 */
public interface IResponseListener {
    void onComplete(IVPHttpClient client, Response response);

    void onIncomplete(IVPHttpClient client);
}
