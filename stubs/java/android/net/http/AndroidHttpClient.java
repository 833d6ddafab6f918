/*
 * Stand-in for Android's AndroidHttpClient, which Android 15 no longer has: an Apache HttpClient
 * that sends each request through the platform's HttpURLConnection (so the JVM's host and TLS
 * settings apply) with the given User-Agent, and gives the answer back as an Apache response.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {
    private final String mUserAgent;

    private AndroidHttpClient(String userAgent) {
        mUserAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * The real AndroidHttpClient's close shuts down its connection manager and must be called to
     * free sockets. Here it does nothing, as each execute opens its own HttpURLConnection.
     */
    public void close() {
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection c = (HttpURLConnection) request.getURI().toURL().openConnection();
        c.setRequestMethod(request.getMethod());
        c.setRequestProperty("User-Agent", mUserAgent);
        for (Header header : request.getAllHeaders()) c.setRequestProperty(header.getName(), header.getValue());
        if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
            c.setDoOutput(true);
            Header type = ((HttpEntityEnclosingRequest) request).getEntity().getContentType();
            if (type != null) c.setRequestProperty("Content-Type", type.getValue());
            try (OutputStream out = c.getOutputStream()) {
                ((HttpEntityEnclosingRequest) request).getEntity().writeTo(out);
            }
        }
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, c.getResponseCode(), c.getResponseMessage());
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType(c.getContentType());
        response.setEntity(entity);
        return response;
    }

    /**
     * The context is ignored here, while the real client passes it on to the HttpClient it wraps.
     */
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return execute(request);
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
        return handler.handleResponse(execute(request));
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException {
        return execute(request, handler);
    }

    // Requests aimed at a host rather than a URI are not used by the app.
    public HttpResponse execute(HttpHost target, HttpRequest request) {
        throw new UnsupportedOperationException("requests by host");
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) {
        throw new UnsupportedOperationException("requests by host");
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) {
        throw new UnsupportedOperationException("requests by host");
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) {
        throw new UnsupportedOperationException("requests by host");
    }

    /**
     * The real client returns its HttpParams and connection manager; this stub throws for both.
     */
    public HttpParams getParams() {
        throw new UnsupportedOperationException("parameters");
    }

    public ClientConnectionManager getConnectionManager() {
        throw new UnsupportedOperationException("connection manager");
    }
}
