/*
 * The Builder collects params in insertion order, and build hands the path and map to a new
 * ApiRequest. Both execute and get start one thread named ug-api; it calls request and sorts the
 * parsed reply into the callback. request resolves the URL and encodes the params once, using them
 * as the POST body or the GET query. It reads the body from the input or error stream and parses
 * it as JSON.
 */
package com.zentenix.sdk.api;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the account server. A relative path goes to the server URL setting
 * (R.string.ug_server_url, or R.string.ug_server_backup_url while GlobalConfig's server-backup
 * flag is set); an absolute URL is used as it is. The call runs on a background thread, where the
 * callback runs too: a reply with code 0 goes whole to onSuccess, any other code to onFailed with
 * the reply's msg, and a network or parse failure to onFailed with code -1.
 */
public class ApiRequest {
    /**
     * Used as both the connect and the read timeout, so each of those phases may wait up to 10 s
     * before the call ends in onFailed(-1, ...).
     */
    private static final int TIMEOUT_MS = 10000;

    private final String path;
    private final Map<String, String> params;

    private ApiRequest(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    public static class Builder {
        private final String path;
        /**
         * LinkedHashMap keeps params in the order addParam was called, so the encoded form follows
         * that order. Adding a key twice keeps its first position with the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder(String path) {
            this.path = path;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * The map is passed by reference, so an addParam after build also changes the built
         * request.
         */
        public ApiRequest build() {
            return new ApiRequest(path, params);
        }
    }

    /** POSTs the params as a form. */
    public void execute(IResponseCallback callback) {
        send(true, callback);
    }

    /** GETs with the params in the query. */
    public void get(IResponseCallback callback) {
        send(false, callback);
    }

    private void send(final boolean post, final IResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = request(post);
                } catch (Exception e) {
                    Log.e("UGSDK", "request " + path + " failed.", e);
                    // Some exceptions have no message, so toString supplies at least the exception
                    // class; onFailed always gets non-null text.
                    callback.onFailed(-1, e.getMessage() == null ? e.toString() : e.getMessage());
                    return;
                }
                // A reply without code counts as -1, like a network failure. For example,
                // {"code":0,"data":{}} goes to onSuccess, and {"code":5,"msg":"x"} goes to
                // onFailed(5, "x").
                int code = reply.optInt("code", -1);
                if (code == 0) {
                    callback.onSuccess(reply);
                } else {
                    callback.onFailed(code, reply.optString("msg", ""));
                }
            }
        }, "ug-api").start();
    }

    private JSONObject request(boolean post) throws Exception {
        String query = encodeParams();
        String url = path;
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            String base = ResourceUtils.getString(ApplicationHolder.getCurrApplication(), GlobalConfig.getInstance().isServerBackup()
                    ? "R.string.ug_server_backup_url" : "R.string.ug_server_url");
            // One trailing slash is trimmed from the base, so a base ending in "/" plus the path
            // "/x" yields a single slash, not "//x".
            url = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
        }
        if (!post && !query.isEmpty()) {
            // The query is joined with & when the URL already has a query part, and with ?
            // otherwise.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        // Only the part before ? is logged, so GET parameter values stay out of the log.
        Log.d("UGSDK", "request " + (post ? "POST " : "GET ") + url.split("\\?")[0]);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (post) {
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Streams the body with its exact UTF-8 byte count as the length, which must match
                // what is written next.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // For status 400 and above the body comes from the error stream, so a JSON error reply
            // with code and msg still reaches onFailed. A null stream becomes an IOException, and
            // so code -1.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new java.io.IOException("HTTP " + status);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream is = in) {
                byte[] chunk = new byte[4096];
                for (int n; (n = is.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
            }
            String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            // Replies carry tokens and account data, so only their status is logged.
            Log.d("UGSDK", "reply " + path.split("\\?")[0] + ": HTTP " + status);
            // A body that is not JSON makes the JSONObject constructor throw, which send reports
            // as onFailed(-1, ...).
            return new JSONObject(text);
        } finally {
            conn.disconnect();
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            // Keys and values are URL-encoded as UTF-8, and a null value is sent as empty. For
            // example, uid "a b" and token null give "uid=a+b&token=".
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
