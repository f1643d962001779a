package com.zaltator.protocol.manager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP GET for the JSON files of the servers. Call it off the main thread.
 */
public class NetUrlConnection {
    private static final int CONNECTION_TIME_OUT = 20000;
    private static final int SO_TIME_OUT = 30000;
    /** System property naming one base URL (e.g. http://127.0.0.1:8080) that takes the place of
     *  every server's scheme and host, for runs and tests against a local server. Unset in the app. */
    public static final String SERVER_PROPERTY = "app.server.url";

    /** The URL to open for url: url itself, or url on the SERVER_PROPERTY server when that is set. */
    public static String resolve(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        return base == null || url == null ? url : url.replaceFirst("^https?://[^/?]+", base);
    }

    /**
     * Returns the body text, or null when the request fails or the server answers 300 or more.
     */
    public static String readJsonWithHttpUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(SO_TIME_OUT);
            int code = conn.getResponseCode();
            if (code >= 300) {
                Logger.w("HTTP request failed, response code " + code + ": " + url);
                return null;
            }
            return readStream(conn.getInputStream());
        } catch (Exception e) {
            Logger.e("HTTP request failed: %s", url);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static BHFilterModel jsonToFilterModel(String json) {
        try {
            return new Gson().fromJson(json, BHFilterModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readStream(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
