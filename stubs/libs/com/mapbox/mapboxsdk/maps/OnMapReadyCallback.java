/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.OnMapReadyCallback: receives the MapboxMap
 * from MapView.getMapAsync.
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
