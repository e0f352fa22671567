/*
 * Event queries over a time window return two detached groups joined together: first the events
 * that start inside the window, then the events that started earlier but are still running at its
 * start. Three of the window queries then narrow the merged list by one filter value t. The
 * distance variant first reorders the list with a SortPlaces comparator. Each query opens and
 * closes its own default Realm before the list is edited in memory.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.SortPlaces;

import io.realm.Case;
import io.realm.Realm;
import io.realm.Sort;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EventDao extends Dao<Event> {

    public EventDao() {
        clazz = Event.class;
    }

    public List<Event> getAllByTimeSort(long start_time, long end_time, String t) {
        List<Event> ties;
        List<Event> ori;
        try (Realm realm = Realm.getDefaultInstance()) {
            // Window bounds are inclusive: with start_time 100 and end_time 200, events starting
            // at 100, 150 or 200 land here.
            ties = realm.copyFromRealm(realm.where(clazz)
                    .sort("start_time", Sort.ASCENDING)
                    .greaterThanOrEqualTo("start_time", start_time).lessThanOrEqualTo("start_time", end_time).findAll());
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            // Catches events that began before the window and had not ended by its start. For a
            // 100 to 200 window, an event from 50 to 120 joins here, but one ending at 90 does
            // not.
            ori = realm.copyFromRealm(realm
                    .where(clazz)
                    .greaterThanOrEqualTo("end_time", start_time).and().lessThan("start_time", end_time).and().lessThan("start_time", start_time)
                    .sort("start_time", Sort.ASCENDING)
                    .findAll());
        }
        // The earlier-started events come after the in-window ones, so the merged list is sorted
        // only within each group.
        ties.addAll(ori);

        // A null t skips filtering. "free" keeps free events, "canceled" keeps canceled ones, and
        // any other value keeps events that carry that exact tag.
        if(t == null) return ties;
        Iterator<Event> iter = ties.iterator();
        while (iter.hasNext()) {
            Event e = iter.next();
            if(t.equals("free")) {
                if(!e.isIs_free()) iter.remove();
            } else if(t.equals("canceled")) {
                if(!e.isIs_canceled()) iter.remove();
            } else {
                boolean isTag = false;
                // The whole tag list is scanned even after a match, and matching is exact and
                // case-sensitive.
                for (String tag : e.getTags()) {
                    if (tag.equals(t)) isTag = true;
                }
                if (!isTag) iter.remove();
            }
        }


        return ties;

    }

    public List<Event> getAllByDistance(LatLng current, long start_time, long end_time, String t) {
        List<Event> ties;
        List<Event> ori;
        try (Realm realm = Realm.getDefaultInstance()) {
            // The order of either group does not matter here, since the whole list is re-sorted
            // after merging.
            ties = realm.copyFromRealm(realm.where(clazz)
                    .greaterThanOrEqualTo("start_time", start_time).lessThanOrEqualTo("start_time", end_time).findAll());
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            ori = realm.copyFromRealm(realm
                    .where(clazz)
                    .greaterThanOrEqualTo("end_time", start_time).and().lessThan("start_time", end_time).and().lessThan("start_time", start_time)
                    .sort("start_time", Sort.ASCENDING)
                    .findAll());
        }
        ties.addAll(ori);

        // Sorting happens before filtering, and removal through the iterator keeps the remaining
        // events in comparator order.
        Collections.sort(ties, new SortPlaces(current));

        if(t == null) return ties;
        Iterator<Event> iter = ties.iterator();
        while (iter.hasNext()) {
            Event e = iter.next();
            if(t.equals("free")) {
                if(!e.isIs_free()) iter.remove();
            } else if(t.equals("canceled")) {
                if(!e.isIs_canceled()) iter.remove();
            } else {
                boolean isTag = false;
                for (String tag : e.getTags()) {
                    if (tag.equals(t)) isTag = true;
                }
                if (!isTag) iter.remove();
            }
        }


        return ties;
    }

    public List<Event> getAllFeatured() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(realm.where(clazz).equalTo("is_featured", true).findAll());
        }
    }

    /**
     * Favourite events are those with the is_favorite flag set, read as detached copies.
     */
    public List<Event> getAllFavourite() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(realm.where(clazz).equalTo("is_favorite", true).findAll());
        }
    }

    public List<Event> getAllByNameContains(String name) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Matches the normalized field case-insensitively, as a substring anywhere in it,
            // against name after AppUtils.stripAccents.
            return realm.copyFromRealm(realm.where(clazz).contains("normalized", AppUtils.stripAccents(name), Case.INSENSITIVE).findAll());
        }
    }

    public List<Event> getAllByNameLatLng(LatLng slocation, long start_time, long end_time, String t) {
        List<Event> ties;
        List<Event> ori;
        try (Realm realm = Realm.getDefaultInstance()) {
            // Coordinates are compared for exact equality, so only events whose place has exactly
            // slocation's longitude and latitude match; a point that differs slightly finds
            // nothing.
            ties = realm.copyFromRealm(
                    realm .where(clazz)
                    .equalTo("place.longitude", slocation.getLongitude()).and()
                    .equalTo("place.latitude", slocation.getLatitude()).and()
                    .greaterThanOrEqualTo("start_time", start_time).lessThanOrEqualTo("start_time", end_time)
                    .findAll());
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            // Same ongoing-event condition as the other window queries, limited to the same exact
            // place.
            ori = realm.copyFromRealm(
                    realm .where(clazz)
                    .equalTo("place.longitude", slocation.getLongitude()).and()
                    .equalTo("place.latitude", slocation.getLatitude()).and()
                    .greaterThanOrEqualTo("end_time", start_time).and().lessThan("start_time", end_time).and().lessThan("start_time", start_time)
                    .sort("start_time", Sort.ASCENDING)
                    .findAll());
        }
        ties.addAll(ori);

        if(t == null) return ties;
        Iterator<Event> iter = ties.iterator();
        while (iter.hasNext()) {
            Event e = iter.next();
            if(t.equals("free")) {
                if(!e.isIs_free()) iter.remove();
            } else if(t.equals("canceled")) {
                if(!e.isIs_canceled()) iter.remove();
            } else {
                boolean isTag = false;
                for (String tag : e.getTags()) {
                    if (tag.equals(t)) isTag = true;
                }
                if (!isTag) iter.remove();
            }
        }
        return ties;
    }

    /**
     * Unfiltered window query that returns the same two groups as getAllByTimeSort, each sorted by
     * start_time, with no t filter.
     */
    public List<Event> getAllBetweenDate(long startDate, long endDate) {
        List<Event> ties;
        List<Event> ori;
        try (Realm realm = Realm.getDefaultInstance()) {
            ties = realm.copyFromRealm(realm.where(clazz)
                    .greaterThanOrEqualTo("start_time", startDate).lessThanOrEqualTo("start_time", endDate)
                    .sort("start_time", Sort.ASCENDING).findAll());
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            ori = realm.copyFromRealm(realm
                    .where(clazz)
                    .greaterThanOrEqualTo("end_time", startDate).and().lessThan("start_time", endDate).and().lessThan("start_time", startDate)
                    .sort("start_time", Sort.ASCENDING)
                    .findAll());
        }
        ties.addAll(ori);
        return ties;
    }
}
