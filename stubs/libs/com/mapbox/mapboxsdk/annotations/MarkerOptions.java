/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.annotations.MarkerOptions: the position, icon and
 * title of a marker to add, equal to other options with the same position and title.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Objects;

public class MarkerOptions {

    LatLng position;
    Icon icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MarkerOptions && Objects.equals(position, ((MarkerOptions) o).position)
                && Objects.equals(title, ((MarkerOptions) o).title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, title);
    }
}
