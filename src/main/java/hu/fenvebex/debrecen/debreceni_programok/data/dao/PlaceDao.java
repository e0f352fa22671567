/*
 * Place queries select places by type, favourite flag, accent-stripped name or exact coordinates,
 * and return detached copies. When t is not null, the type-based variants then keep only places
 * that carry tag t. Unlike the event queries, there are no "free" or "canceled" cases.
 * getAllByDistance orders its results with a SortPlace comparator before filtering.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.SortPlace;

import io.realm.Case;
import io.realm.Realm;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlaceDao extends Dao<Place> {

    public PlaceDao() {
        clazz = Place.class;
    }

    public List<Place> getAllByType(String type, String t) {
        List<Place> list;
        try (Realm realm = Realm.getDefaultInstance()) {
            // Type is matched exactly and case-sensitively.
            list = realm.copyFromRealm(realm.where(clazz).equalTo("type", type).findAll());
        }

        if(t == null) return list;

        Iterator<Place> iter =  list.iterator();
        while (iter.hasNext()) {
            Place p = iter.next();
            boolean isTag = false;
            // Keeps a place only if one of its tags equals t exactly, so places with no tags are
            // dropped.
            for(String tag : p.getTags()) {
                if(tag.equals(t)) isTag = true;
            }
            if(!isTag) iter.remove();
        }
        return list;
    }

    public List<Place> getAllFavourite() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Favourite places are those with is_favorite set.
            return realm.copyFromRealm(realm.where(clazz).equalTo("is_favorite", true).findAll());
        }
    }

    public List<Place> getAllByNameContains(String name) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Case-insensitive substring match on the normalized field, against name after
            // AppUtils.stripAccents.
            return realm.copyFromRealm(realm.where(clazz).contains("normalized", AppUtils.stripAccents(name), Case.INSENSITIVE).findAll());
        }
    }

    public List<Place> getAllByDistance(final LatLng current, String type, String t) {
        List<Place> list;
        try (Realm realm = Realm.getDefaultInstance()) {
            list = realm.copyFromRealm(realm.where(clazz)
                    .equalTo("type", type)
                    .findAll());
        }

        // The sort runs before the tag filter, and iterator removal keeps the remaining places in
        // SortPlace order.
        Collections.sort(list, new SortPlace(current));
        if(t == null) return list;

        Iterator<Place> iter =  list.iterator();
        while (iter.hasNext()) {
            Place p = iter.next();
            boolean isTag = false;
            for(String tag : p.getTags()) {
                if(tag.equals(t)) isTag = true;
            }
            if(!isTag) iter.remove();
        }

        return list;
    }

    public List<Place> getAllByNameLatLng(LatLng slocation, String type, String t) {
        List<Place> list;
        try (Realm realm = Realm.getDefaultInstance()) {
                // Longitude and latitude must equal slocation's exactly, and type must match too.
                // The consecutive equalTo calls are joined with AND, the same as the explicit
                // and().
                list = realm.copyFromRealm(realm
                        .where(clazz).
                                equalTo("longitude", slocation.getLongitude()).and().
                                equalTo("latitude", slocation.getLatitude()).
                                equalTo("type", type)
                                .findAll());

        }
        // A null t returns every place at that point and type, unfiltered.
        if(t == null) return list;
        Iterator<Place> iter =  list.iterator();
        while (iter.hasNext()) {
            Place p = iter.next();
            boolean isTag = false;
            for(String tag : p.getTags()) {
                if(tag.equals(t)) isTag = true;
            }
            if(!isTag) iter.remove();
        }
        return list;
    }
}
