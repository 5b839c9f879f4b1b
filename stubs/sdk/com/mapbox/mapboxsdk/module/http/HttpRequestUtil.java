// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): its HTTP module.
package com.mapbox.mapboxsdk.module.http;

import okhttp3.OkHttpClient;

/**
 * Holds the client the map's tile and style requests go through. The stand-in renderer draws
 * nothing, so it makes no such requests.
 */
public class HttpRequestUtil {

    private static OkHttpClient client;

    private HttpRequestUtil() {
    }

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
