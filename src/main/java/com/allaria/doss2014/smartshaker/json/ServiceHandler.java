package com.allaria.doss2014.smartshaker.json;

import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for the news API; call it off the main thread. It uses plain
 * HttpURLConnection, so the JVM/system proxy settings (http.proxyHost, http.proxyPort) apply.
 */
public class ServiceHandler {
    public static final int GET = 1;
    public static final int POST = 2;

    /** Returns the response body, or null when the call fails or the server answers an error. */
    public String makeServiceCall(String url, int method) {
        return makeServiceCall(url, method, null);
    }

    /** As above; for POST, jsonBody is sent as the request body with a JSON content type. */
    public String makeServiceCall(String url, int method, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write((jsonBody == null ? "" : jsonBody).getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e("ServiceHandler", "HTTP " + status + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("ServiceHandler", "Call failed for " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
