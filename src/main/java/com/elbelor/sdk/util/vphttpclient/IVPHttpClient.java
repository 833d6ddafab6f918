package com.elbelor.sdk.util.vphttpclient;

/**
 * One HTTP exchange of the SDK's client.
 */
public interface IVPHttpClient {
    Request getRequest();
}
