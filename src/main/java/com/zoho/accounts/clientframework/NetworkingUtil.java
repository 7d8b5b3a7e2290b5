/*
 * Sends a map of strings as a URL-encoded form POST and wraps the reply body, parsed as a
 * JSONObject, in an IAMNetworkResponse. One lazily created instance is shared by all callers.
 */
package com.zoho.accounts.clientframework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkingUtil {
    private static NetworkingUtil instance;

    /**
     * Synchronized on the class, so two threads making the first call still create only one
     * instance.
     */
    static synchronized NetworkingUtil getInstance() {
        if (instance == null) {
            instance = new NetworkingUtil();
        }
        return instance;
    }

    /**
     * Posts the params as a form; the answer's JSON is read from an error status too.
     */
    IAMNetworkResponse post(String url, HashMap<String, String> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value leaves its key out of the body instead of passing null to
            // URLEncoder.encode.
            if (param.getValue() == null) {
                continue;
            }
            // The separator goes before every pair but the first: entries a=1 and b=2 give
            // a=1&b=2, in HashMap iteration order rather than insertion order.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status sends the request; for a status of 400 or more the error stream
            // can be null, hence the check below.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // With no stream, or with a body that is not a JSON object, the JSONObject constructor
            // throws JSONException to the caller.
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            IAMNetworkResponse response = new IAMNetworkResponse();
            response.json = new JSONObject(text.toString("UTF-8"));
            return response;
        } finally {
            // Runs after a write or parse failure too.
            connection.disconnect();
        }
    }
}
