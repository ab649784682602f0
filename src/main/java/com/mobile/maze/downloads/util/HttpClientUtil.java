/*
 * Creates and closes HTTP clients: on API level 8 and above it uses the platform AndroidHttpClient
 * with the given user agent, and below that it uses a DefaultHttpClient that ignores the agent.
 */
package com.mobile.maze.downloads.util;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientUtil {
    private HttpClientUtil() {

    }

    public static HttpClient newInstance(String sUserAgent) {
        if (Build.VERSION.SDK_INT >= 8) {
            return AndroidHttpClient.newInstance(sUserAgent);
        } else {
            return new DefaultHttpClient();
        }
    }

    /**
     * Only AndroidHttpClient instances are closed here; a DefaultHttpClient passed in is left
     * untouched.
     */
    public static void closeInstance(HttpClient client) {
        if (Build.VERSION.SDK_INT >= 8) {
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
        }
    }
}
