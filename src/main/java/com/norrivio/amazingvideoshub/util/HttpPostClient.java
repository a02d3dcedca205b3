package com.norrivio.amazingvideoshub.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the app's server URLs. When the system property amazingvideos.server is set (e.g.
 * http://127.0.0.1:8097), its value replaces the URL's scheme and host.
 */
public class HttpPostClient {

    private static final int TIMEOUT_MS = 15000;

    /** The response body, or null when the request fails or the server answers an error. */
    public static String SendHTTPUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(onServer(url).replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return body.toString(StandardCharsets.UTF_8.name());
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String onServer(String url) {
        String server = System.getProperty("amazingvideos.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
