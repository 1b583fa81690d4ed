/*
 * Gives the translation code three ways to send a request and get the whole response body back as
 * one string. get, postForm and postJson only pick the verb and Content-Type; each one goes
 * through execute, which opens a new connection on every call, so no state is kept between
 * requests.
 */
package com.galberia.chattranslator.client.translate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Small blocking HTTP client for the translation providers: UTF-8 bodies, the same time-out for
 * connecting and reading, and an IOException for any status outside 2xx.
 */
public final class HttpRequestExecutor {
    /**
     * Each phase gets its own allowance, so one call can take longer than this in total. Zero
     * means wait without limit, and a negative value makes every call throw
     * IllegalArgumentException when execute sets it.
     */
    private final int timeoutMillis;

    public HttpRequestExecutor(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public String get(String url, Map<String, String> headers) throws IOException {
        return execute("GET", url, headers, null, null);
    }

    public String postForm(String url, Map<String, String> headers, String formBody) throws IOException {
        return execute("POST", url, headers, "application/x-www-form-urlencoded; charset=UTF-8", formBody);
    }

    public String postJson(String url, Map<String, String> headers, String json) throws IOException {
        return execute("POST", url, headers, "application/json; charset=UTF-8", json);
    }

    /**
     * headers must not be null, even when there are none, because they are iterated.
     */
    private String execute(String method, String url, Map<String, String> headers, String contentType, String body)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(method);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // These are set after Content-Type, so a Content-Type among the caller's headers
            // replaces the default.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                // This must come before getOutputStream, which otherwise throws ProtocolException.
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // Only the path goes into the message, so the query string is left out of the
                // error text.
                throw new IOException("HTTP " + status + " from " + method + " " + connection.getURL().getPath());
            }
            try (InputStream input = connection.getInputStream()) {
                return new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
