/*
 * Sends a JSON POST on a new thread and reports the response body and the "key" header, or any
 * exception, to the listener.
 */
package com.talroria.shenzhenair.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpPostUtil {

    /**
     * 在子线程中POST JSON请求，响应交给listener.onFinish，异常交给listener.onError
     */
    public static void sendHttpRequest(final String address, final String body, final HttpCallbackListener listener) {
        // Both listener callbacks run on this background thread, so a caller that updates views
        // must switch to the UI thread itself.
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setRequestMethod("POST");
                // The connect and read timeouts are 8000 milliseconds each. A timeout ends up in
                // onError.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                // A non-2xx status makes getInputStream throw, so error responses go to onError
                // instead of onFinish.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        response.write(buffer, 0, n);
                    }
                }
                // The body is decoded as UTF-8 whatever charset the server declares. If the "key"
                // header is absent, the key is null.
                listener.onFinish(response.toString("UTF-8"), connection.getHeaderField("key"));
            } catch (Exception e) {
                listener.onError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
