/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.Style: the map style that MapboxMap.setStyle
 * hands back at once; nothing is loaded.
 */
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public class Style {

    Style() {
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }
}
