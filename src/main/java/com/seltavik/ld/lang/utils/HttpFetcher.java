/*
 * Sends a plain GET, a GET with a Basic Authorization header, or a form POST, all through request.
 * request sets timeouts, writes the body when one is given, reads the whole reply as UTF-8 and
 * always disconnects. Any exception, including an error status of 400 or above that makes
 * getInputStream throw, is printed and becomes "".
 */
package com.seltavik.ld.lang.utils;

import android.util.Base64;

import com.seltavik.ld.lang.common.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the app. Each returns the reply body, or "" when the call fails.
 */
public class HttpFetcher {

    public String fetch(String url) {
        return request(url, null, null);
    }

    /**
     * GET of url + "?" + params with HTTP basic authentication.
     */
    public String fetchSigned(String url, String params, String user, String password) {
        // NO_WRAP keeps the Base64 text on one line, as a header value needs; for example, user a
        // and password b give Basic YTpi.
        String credentials = Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
        return request(url + "?" + params, null, "Basic " + credentials);
    }

    /**
     * POST of a form-encoded body.
     */
    public String post(String url, String body) {
        return request(url, body, null);
    }

    private String request(String url, String body, String authorization) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s per read before a timeout exception, which the catch
            // turns into an empty reply.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // A body switches the call to POST; with no body, the connection keeps its default
            // GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            AppConfig.copy(connection.getInputStream(), reply);
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
