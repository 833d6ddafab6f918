/*
 * Runs one GET or POST request on an Android background thread and hands the result to a listener
 * on the main thread. Every static and instance request method ends in requestAsync(Request,
 * listener), which stores the listener and starts the task. doInBackground then calls
 * processRequest, which builds the URL or form body, opens an HttpURLConnection with fixed
 * timeouts and fills a Response with status, headers and body. onPostExecute calls onComplete when
 * a Response came back, and onIncomplete when it is null: an unsupported method, an empty request
 * array, or any exception caught on the background thread.
 */
package com.elbelor.sdk.util.vphttpclient;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.system.NetworkInfo;
import com.elbelor.sdk.util.VPLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * The Request goes in through execute and the Response comes out to onPostExecute; this class
 * publishes no Integer progress values.
 */
public class VPHttpClientAsyncTask extends AsyncTask<Request, Integer, Response> implements IVPHttpClient {
    private static final String TAG = "VPHttpClient";

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Charset used to turn the parameter string into bytes for a POST body; GET parameters go into
     * the URL instead.
     */
    private String encoding = "UTF-8";

    /**
     * Set by requestAsync before the task starts and read in onPostExecute; when it is null the
     * result is dropped without a callback.
     */
    private IResponseListener responseListener;

    /**
     * Each static helper builds a fresh task and starts it at once, because an AsyncTask instance
     * can run only once; the returned task is the handle the caller keeps.
     */
    public static VPHttpClientAsyncTask GetAsync(String url, Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
        return RequestAsync(METHOD_GET, url, params, headers, responseListener);
    }

    public static VPHttpClientAsyncTask PostAsync(String url, Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
        return RequestAsync(METHOD_POST, url, params, headers, responseListener);
    }

    public static VPHttpClientAsyncTask RequestAsync(String method, String url, Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
        VPHttpClientAsyncTask http = new VPHttpClientAsyncTask();
        http.requestAsync(method, url, params, headers, responseListener);
        return http;
    }

    /**
     * Written by processRequest on the background thread from the first executed request, so
     * getRequest returns null until that work has begun.
     */
    private Request request;

    public static VPHttpClientAsyncTask RequestAsync(Request request, IResponseListener responseListener) {
        VPHttpClientAsyncTask http = new VPHttpClientAsyncTask();
        http.requestAsync(request, responseListener);
        return http;
    }

    /**
     * The instance forms start this object itself, so only one of them may be called per instance;
     * starting an AsyncTask a second time throws IllegalStateException.
     */
    public void getAsync(String url, Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
        requestAsync(METHOD_GET, url, params, headers, responseListener);
    }

    public void postAsync(String url, Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
        requestAsync(METHOD_POST, url, params, headers, responseListener);
    }

    public void requestAsync(String method, String url, Map<String, String> params, Map<String, String> headers, IResponseListener responseListener) {
        requestAsync(new Request(method, url, params, headers), responseListener);
    }

    /**
     * From API 11 on, plain execute() runs tasks one after another, so the thread pool executor is
     * named to let requests run in parallel; older versions fall back to execute().
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void requestAsync(Request request, IResponseListener responseListener) {
        VPLog.v(TAG, "requestAsync");
        VPLog.v(TAG, request.toString());

        this.responseListener = responseListener;

        VPLog.v(TAG, "SDK_INT : " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            VPLog.v(TAG, "SDK_INT : " + Build.VERSION.SDK_INT);
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            this.execute(request);
        }
    }

    // protected method
    @Override
    protected Response doInBackground(Request... requests) {
        // Any exception from processRequest, including the RuntimeException that wraps I/O
        // failures, is reported and becomes a null result, which onPostExecute turns into
        // onIncomplete.
        Response response = null;
        try {
            response = processRequest(requests);
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
        return response;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    /**
     * Public, so it can also be called directly and synchronously. Only the first request in the
     * array is used and any others are ignored; an empty array returns null.
     */
    public Response processRequest(Request... requests) {
        Response response = null;
        if (requests.length > 0) {

            Request request = requests[0];
            this.request = request;

            // The method must be exactly "GET" or "POST" (case-sensitive). Anything else returns
            // null before any network call.
            if (request.method == null || (!METHOD_GET.equals(request.method) && !METHOD_POST.equals(request.method))) {
                return response;
            }

            try {
                // The same parameter string is the query string for GET and the body for POST.
                String params = request.getParamString();
                String requestUrl = request.url;

                // With params "a=1": "/p?" becomes "/p?a=1", "/p?x=2" becomes "/p?x=2&a=1", and
                // "/p" becomes "/p?a=1". An empty parameter string leaves the URL untouched.
                if (METHOD_GET.equals(request.method)) {
                    if (params.length() > 0) {
                        if (requestUrl.endsWith("?")) {
                            requestUrl += params;
                            VPLog.v(TAG, "Adding Body with ''");
                        } else if (requestUrl.contains("?")) {
                            requestUrl += "&" + params;
                            VPLog.v(TAG, "Adding Body with '&'");
                        } else {
                            requestUrl += "?" + params;
                            VPLog.v(TAG, "Adding Body with '?'");
                        }
                    }
                }

                VPLog.v(TAG, request.method + " " + requestUrl);

                URL url = new URL(requestUrl);

                // Connect and read timeouts are both 5000 ms, and redirects are followed.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod(request.method);
                conn.setDoInput(true);
                conn.setInstanceFollowRedirects(true);

                // The shared user agent is set before the caller's headers, so a User-Agent entry
                // in request.headers replaces it.
                if (NetworkInfo.getUserAgentString() != null) {
                    conn.setRequestProperty("User-Agent", NetworkInfo.getUserAgentString());
                    VPLog.v(TAG, "set User-Agent : " + conn.getRequestProperty("User-Agent"));
                }

                if (request.headers != null) {
                    for (String key : request.headers.keySet()) {
                        conn.setRequestProperty(key, request.headers.get(key));
                    }
                }

                VPLog.v(TAG, "headers");

                // This runs after the caller's headers, so it replaces any Content-Type they
                // supplied.
                if (METHOD_POST.equals(request.method)){
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }

                if (METHOD_POST.equals(request.method)){
                    // Getting the output stream connects, and the body has to be written before
                    // getResponseCode, which completes the request.
                    OutputStream os = conn.getOutputStream();
                    try {
                        os.write(params.getBytes(this.encoding));
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        // Disconnecting closes the stream and frees the socket of a failed write.
                        conn.disconnect();
                        throw e;
                    }
                }

                VPLog.v(TAG, "| connect");

                response = new Response();
                VPLog.v(TAG, "connect1");
                // getResponseCode sends the request if it has not been sent yet and blocks,
                // subject to the 5000 ms timeouts.
                response.code = conn.getResponseCode();
                VPLog.v(TAG, "connect2");
                response.message = conn.getResponseMessage();
                response.headers = conn.getHeaderFields();

                VPLog.v(TAG, "response " + response.code);

                // 2xx bodies are read from getInputStream. Other codes use getErrorStream, which
                // can be null when the server sent no body, and loadBody then gets null.
                if (response.code >= 200 && response.code < 300) {
                    response.loadBody(conn.getInputStream());
                } else {
                    response.loadBody(conn.getErrorStream());
                }

                VPLog.v(TAG, "| loadBody");

                // These come from response headers. getContentLength is -1 when the length is
                // unknown, and getContentEncoding is the Content-Encoding header (for example
                // gzip), not a charset.
                response.contentType = conn.getContentType();
                response.contentLength = conn.getContentLength();
                response.encoding = conn.getContentEncoding();

                VPLog.v(TAG, response.code + " " + response.message);

            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {

        // main thread
        if (response == null) {
            VPLog.v(TAG, "| onPostExecute response == null ");
            if (responseListener != null) {
                VPLog.v(TAG, "| onPostExecute responseListener.onIncomplete");
                responseListener.onIncomplete(this);
            }
        } else {
            VPLog.v(TAG, "| onPostExecute response != null ");
            if (responseListener != null) {
                VPLog.v(TAG, "| onPostExecute responseListener.onComplete");
                responseListener.onComplete(this, response);
            }
        }

        super.onPostExecute(response);

    }

    /**
     * Only logs; it neither cancels the task nor closes a connection.
     */
    public void destroy() {
        VPLog.v(TAG, "| destroy() ");
    }

}
