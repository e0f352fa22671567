/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.geometry.LatLngBounds: the smallest
 * latitude/longitude box around the points given to its Builder, which needs at least two.
 */
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;

/**
 * Bounds compare by identity here, since no equals or hashCode is defined, unlike Mapbox's
 * LatLngBounds, which compares its four edges by value.
 */
public class LatLngBounds {

    private final double latNorth;
    private final double latSouth;
    private final double lonEast;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public static final class Builder {

        private double north = -90;
        private double south = 90;
        private double east = -180;
        private double west = 180;
        private int count;

        public Builder include(LatLng latLng) {
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
            count++;
            return this;
        }

        public LatLngBounds build() {
            if (count < 2) {
                throw new InvalidLatLngBoundsException(count);
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
