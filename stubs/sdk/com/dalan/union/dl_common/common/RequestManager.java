// Stand-in for the union channel SDK's HTTP client: a form-encoded POST on a background thread,
// the JSON answer handed to the callback on the main thread.
package com.dalan.union.dl_common.common;

import android.os.Handler;
import android.os.Looper;

import com.dalan.union.dl_common.network.interfaces.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void requestNormal(String url, Map<String, String> params, HttpCallback<JSONObject> callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formEncode(params).getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    MAIN.post(() -> callback.onFail(code, "HTTP " + code));
                    return;
                }
                JSONObject json;
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    json = new JSONObject(body.toString("UTF-8"));
                }
                MAIN.post(() -> callback.onSuccess(json));
            } catch (IOException | JSONException e) {
                MAIN.post(() -> callback.onFail(-1, e.toString()));
            }
        }).start();
    }

    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
