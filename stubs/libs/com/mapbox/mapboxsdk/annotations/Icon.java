/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.annotations.Icon: a marker image, kept as the
 * drawable resource id that MapView draws.
 */
package com.mapbox.mapboxsdk.annotations;

public class Icon {

    private final int resourceId;

    Icon(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
