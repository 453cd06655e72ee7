/*
 * Sends every JSON call to the watch service. post turns alternating name/value arguments into an
 * ordered map, signals onStart on the main thread, and then runs the request on a shared thread
 * pool. On that thread, open builds a POST connection with the token and client headers, write
 * sends the body, and read checks the status and collects the bytes. Gson then parses them into a
 * ReturnBean whose object has the caller's type, and the outcome is posted back through the
 * main-looper Handler. serverUrl and the header values are static and must be set before the first
 * call; FileApi reuses open, write, read and the pool.
 */
package com.brasavel.capsule.http;

import android.os.Handler;
import android.os.Looper;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ReturnBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a call's named parameters as JSON to the watch service and hands the answer
 * ({"code", "message", "object"}) back on the main thread. Code "0" is success; anything else,
 * or no answer at all (then the ReturnBean is null), reaches onApiResult as a failure.
 */
public class BaseApi {

    /**
     * post calls only onStart and onApiResult, which default to doing nothing; onSuccess and
     * onFailure are reached from FileApi.
     */
    public interface Callback {
        default void onStart(ApiEnum api, Object param) {
        }

        default void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object requestTag) {
        }

        void onSuccess(Object result, ApiEnum api, Object param);

        void onFailure(Exception e, ApiEnum api, Object param);
    }

    public static class SampleCallback implements Callback {
        @Override
        public void onSuccess(Object result, ApiEnum api, Object param) {
        }

        @Override
        public void onFailure(Exception e, ApiEnum api, Object param) {
        }
    }

    static final Gson GSON = new Gson();
    /**
     * A cached pool runs each request on its own thread, reusing idle ones, so calls overlap and
     * answers can arrive in any order.
     */
    static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    /**
     * Every callback is posted here, so it runs on the UI thread.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private static String serverUrl;
    /**
     * A null value is not sent as a header at all (see header()).
     */
    private static String version, lang, timezone, clientId;

    /** The watch service's address, ending in "/"; App sets it from the server_url setting. */
    public static void setServerUrl(String url) {
        // For example, a value ending in "api" becomes "api/", so "holder/list" joins as
        // "api/holder/list".
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    public static void setHttpData(String version, String lang, String timezone, String clientId) {
        BaseApi.version = version;
        BaseApi.lang = lang;
        BaseApi.timezone = timezone;
        BaseApi.clientId = clientId;
    }

    /** params: name, value, name, value, ... */
    static void post(final Callback cb, final ApiEnum api, Type objectType, final Object tag, Object... params) {
        final Map<String, Object> body = new LinkedHashMap<>();
        // Pairs are read by index. An odd count throws ArrayIndexOutOfBoundsException on the
        // caller's thread, and a non-String name throws ClassCastException. A repeated name keeps
        // its first position but takes the later value.
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        // For example, List<HolderBean> gives ReturnBean<List<HolderBean>>, so getObject() comes
        // back already typed.
        final Type resultType = TypeToken.getParameterized(ReturnBean.class, objectType).getType();
        // This is queued before the network task can post, so on the main thread onStart always
        // runs ahead of onApiResult.
        MAIN.post(() -> cb.onStart(api, tag));
        NETWORK.execute(() -> {
            ReturnBean<?> result = null;
            String message;
            try {
                HttpURLConnection conn = open(api.getPath(), "application/json");
                write(conn, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                result = GSON.fromJson(new String(read(conn), StandardCharsets.UTF_8), resultType);
                // An empty body makes Gson return null, and then getMessage throws
                // NullPointerException. The catch below handles it, leaving result null and
                // message set to the exception text.
                message = result.getMessage();
            } catch (Exception e) {
                // Catches everything, including a non-200 status thrown by read (the message then
                // reads like "java.io.IOException: 500") and parse errors.
                message = e.toString();
            }
            // Success needs both a parsed answer and code "0". A 200 answer with any other code
            // arrives as a failure with a non-null result.
            final boolean success = result != null && "0".equals(result.getCode());
            final ReturnBean<?> answer = result;
            final String text = message;
            MAIN.post(() -> cb.onApiResult(success, text, api, answer, tag));
        });
    }

    static HttpURLConnection open(String path, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        // Read on every request, so a token set after login applies from the next call on.
        if (App.Authorization != null) {
            conn.setRequestProperty("Authorization", "Bearer " + App.Authorization);
        }
        header(conn, "version", version);
        header(conn, "lang", lang);
        header(conn, "timezone", timezone);
        header(conn, "client_id", clientId);
        return conn;
    }

    private static void header(HttpURLConnection conn, String name, String value) {
        if (value != null) {
            conn.setRequestProperty(name, value);
        }
    }

    static void write(HttpURLConnection conn, byte[] body) throws IOException {
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    /** The answer's body; an HTTP status other than 200 is thrown as an IOException whose message is the status. */
    static byte[] read(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not been sent yet and waits for the status
        // line.
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException(String.valueOf(status));
        }
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // read returns -1 at the end of the stream; since chunk is never empty, a blocking read
        // does not return 0.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
