/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException: thrown when
 * bounds are built from fewer than two points.
 */
package com.mapbox.mapboxsdk.exceptions;

public class InvalidLatLngBoundsException extends RuntimeException {

    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}
