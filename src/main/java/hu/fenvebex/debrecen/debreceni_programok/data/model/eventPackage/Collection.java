/*
 * Stores one named group in Realm under a unique integer id, with a Gallery list, a social_href
 * string and an event_package_id number. Instances are reached through the collections list of
 * EPackage, and only getters are exposed.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Collection extends RealmObject {
    @PrimaryKey
    private int id;

    private int event_package_id;

    private String name;

    private RealmList<Gallery> gallery;

    private String social_href;

    /**
     * Starting with an empty list means getGallery returns a non-null list on any instance built
     * by this constructor.
     */
    public Collection() {
        gallery = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public int getEvent_package_id() {
        return event_package_id;
    }

    public RealmList<Gallery> getGallery() {
        return gallery;
    }

    public String getName() {
        return name;
    }

    public String getSocial_href() {
        return social_href;
    }
}
