package com.solvolia.cox.tvconnect.middleware.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.solvolia.cox.tvconnect.middleware.CiscoHttp.NDSHttpResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static HTTP helpers for the back-end calls. Every call uses a fresh client with the connection
 * and socket timeouts below, so a response left unread holds no pooled connection.
 */
public class CoxHttpClient {
    private static final String TAG = CoxHttpClient.class.getName();

    /**
     * Both timeouts are in milliseconds: 15 s to connect, then up to 30 s of silence between
     * packets before a SocketTimeoutException.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 30000;

    /** The CSL media type, sent on the guide and recording calls */
    private static final String CSL_ACCEPT = "application/vnd.csl+json; version=1.0";

    /**
     * Each call builds a new client over its own single-connection manager, so no connection is
     * ever shared between calls.
     */
    private static HttpClient getClient() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(CONNECTION_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build();
        // Plain http only: the Android framework's own org.apache.http.conn.ssl classes shadow
        // httpclient's, so its SSL socket factory cannot be set up beside them.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        return HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(registry))
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * Plain GET; the entity is left for the caller to read.
     */
    public static HttpResponse getData(String url) throws IOException {
        Log.d(TAG, "GET " + url);
        return getClient().execute(new HttpGet(url));
    }

    /**
     * GET of CSL JSON; the entity is left for handleResponse.
     */
    public static HttpResponse getJson(String url) throws IOException {
        Log.d(TAG, "GET json " + url);
        HttpGet get = new HttpGet(url);
        get.setHeader("Accept", CSL_ACCEPT);
        return getClient().execute(get);
    }

    /**
     * GET with the given headers. The entity is left unread in the returned response.
     */
    public static NDSHttpResponse getJson(String url, Map<String, String> headers) throws IOException {
        Log.d(TAG, "GET json " + url);
        HttpGet get = new HttpGet(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            get.setHeader(header.getKey(), header.getValue());
        }
        // No Accept header is set here unless the map carries one, unlike the one-argument
        // getJson.
        return new NDSHttpResponse(getClient().execute(get));
    }

    public static NDSHttpResponse postJsonToUrl(String url, JSONObject data) throws IOException {
        return post(url, data, null);
    }

    public static NDSHttpResponse postRecordingJsonToUrl(String url, JSONObject data) throws IOException {
        return post(url, data, CSL_ACCEPT);
    }

    /**
     * POSTs the JSON and returns the response with its body parsed as JSON, whatever the status
     * (error replies carry an ndserror body). A body that is not JSON leaves the data null.
     */
    private static NDSHttpResponse post(String url, JSONObject data, String accept) throws IOException {
        Log.d(TAG, "POST " + url);
        HttpPost post = new HttpPost(url);
        // Only the recording call sends the CSL Accept header; the plain post leaves Accept unset.
        if (accept != null) {
            post.setHeader("Accept", accept);
        }
        // data must not be null: its toString is the body, sent as application/json with UTF-8.
        post.setEntity(new StringEntity(data.toString(), ContentType.APPLICATION_JSON));
        HttpResponse response = getClient().execute(post);
        JSONObject json = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // Reading the whole body also frees the connection. UTF-8 applies only when the
            // response names no charset.
            String body = EntityUtils.toString(entity, "UTF-8");
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // The status is still returned to the caller; only the parsed data stays null.
                Log.w(TAG, "Response body is not JSON: " + body);
            }
        }
        return new NDSHttpResponse(response, json);
    }

    /**
     * A parser over the body of a 200 response, not yet advanced; null for any other response.
     */
    public static JsonParser handleResponse(HttpResponse response) throws IOException {
        // Any status other than 200, including other 2xx codes, gives null. Its body is consumed
        // so the connection is freed.
        if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
                || response.getEntity() == null) {
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
                Log.w(TAG, "Request failed: " + response.getStatusLine());
            }
            return null;
        }
        // The parser reads the live stream. The caller must close it, or read to the end, to free
        // the connection.
        return new JsonFactory().createParser(response.getEntity().getContent());
    }

    /**
     * The body text of the response.
     */
    public static String handleResponseJsonObject(HttpResponse response) throws IOException {
        // The status is not checked, so error bodies come back as text as well. A null entity
        // makes EntityUtils throw IllegalArgumentException.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * HEAD request; timeouts are thrown, any other failure gives null.
     */
    public static HttpResponse getHeadRequest(String url) throws ConnectTimeoutException, SocketTimeoutException {
        Log.d(TAG, "HEAD " + url);
        // The timeout catches must stay before the IOException catch because both are IOException
        // subclasses. That order lets callers tell a timeout from other failures.
        try {
            return getClient().execute(new HttpHead(url));
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "HEAD request failed: " + url, e);
            return null;
        }
    }
}
