/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.camera.CameraUpdate: either a camera position or
 * bounds to fit with a padding in pixels; MapboxMap keeps the last one as its camera.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdate {

    /** The position to move to, or null when the update fits bounds. */
    public final CameraPosition position;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
