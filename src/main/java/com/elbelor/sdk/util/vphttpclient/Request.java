package com.elbelor.sdk.util.vphttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * An HTTP request: method, URL, parameters (query string for GET, form body for POST) and headers.
 */
public class Request {
    public final String method;
    public final String url;
    public final Map<String, String> params;
    public final Map<String, String> headers;

    public Request(String method, String url, Map<String, String> params, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
    }

    /** The parameters URL-encoded as "name=value&amp;name=value", or "" when there are none. */
    public String getParamString() {
        StringBuilder s = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (s.length() > 0) {
                        s.append('&');
                    }
                    s.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return s.toString();
    }

    @Override
    public String toString() {
        return method + " " + url + " " + params + " " + headers;
    }
}
