package com.elbelor.sdk.util.vphttpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * An HTTP response: status, headers and the body as text.
 */
public class Response {
    public int code;
    public String message;
    public Map<String, List<String>> headers;
    public String body;
    public String contentType;
    public int contentLength;
    public String encoding;

    /** Reads the whole body as UTF-8 text; no stream leaves the body null. */
    public void loadBody(InputStream in) throws IOException {
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            body = out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
