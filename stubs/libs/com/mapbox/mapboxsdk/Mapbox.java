/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.Mapbox (the real SDK's native renderer cannot load
 * on this JVM): the singleton that records the application context and the access token.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;
    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    /** Records the application context and the token; the last call wins. */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        instance = new Mapbox(context.getApplicationContext(), accessToken);
        return instance;
    }

    public static String getAccessToken() {
        return instance.accessToken;
    }

    public static Context getApplicationContext() {
        return instance.context;
    }
}
