package com.cc.chiChaoKeJi.chichaolibrary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP requests. They block, so callers run them off the main thread.
 */
public class HttpHelper {
    private static int timeoutMillis = 0;

    /**
     * Sets the connect and read timeouts of every request. Before this call they wait forever.
     */
    public static void InitConfig() {
        timeoutMillis = 10 * 1000;
    }

    /**
     * GETs url and returns the body. Any status other than 200 is an IOException.
     */
    public static byte[] Get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
