/*
 * A comparator for sorting places by straight-line distance from one fixed point given at
 * construction, smallest distance first.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;

import java.util.Comparator;

/**
 * Orders places by their distance from the current position, nearest first.
 */
public class SortPlace implements Comparator<Place> {

    private LatLng current;

    public SortPlace(LatLng current) {
        this.current = current;
    }

    @Override
    public int compare(Place place1, Place place2) {
        // Both distances are worked out again on every comparison; a sort of n places computes
        // about 2·n·log n of them.
        double distance1 = current.distanceTo(new LatLng(place1.getLatitude(), place1.getLongitude()));
        double distance2 = current.distanceTo(new LatLng(place2.getLatitude(), place2.getLongitude()));
        // Double.compare gives negative, zero or positive, so equally distant places compare as
        // equal.
        return Double.compare(distance1, distance2);
    }
}
