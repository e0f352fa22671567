/*
 * A comparator for sorting events by the distance of each event's place from one fixed point given
 * at construction, smallest distance first.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;

import java.util.Comparator;

/**
 * Orders events by the distance of their place from the current position, nearest first.
 */
public class SortPlaces implements Comparator<Event> {

    private LatLng current;

    public SortPlaces(LatLng current) {
        this.current = current;
    }

    @Override
    public int compare(Event event1, Event event2) {
        // Every event compared needs a place, since its coordinates are read with no null check.
        double distance1 = current.distanceTo(new LatLng(event1.getPlace().getLatitude(), event1.getPlace().getLongitude()));
        double distance2 = current.distanceTo(new LatLng(event2.getPlace().getLatitude(), event2.getPlace().getLongitude()));
        return Double.compare(distance1, distance2);
    }
}
