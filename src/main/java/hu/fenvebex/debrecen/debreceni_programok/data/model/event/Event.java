/*
 * Holds one event as received from the server and kept in Realm: its text, images, tags, overall
 * and per-occurrence times, status flags, venue and contact details. Everything is read through
 * getters; only the normalized name and the favourite flag have setters, as they are the only
 * values the app writes itself after receiving an event. Renaming a field changes the stored Realm
 * schema.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored Realm object keyed by id. Saving an event with an existing id replaces the stored row.
 * Start and end times are epoch seconds; 0 counts as absent.
 */
public class Event extends RealmObject {

    @PrimaryKey
    private int id;

    private String name;

    /**
     * The accent-stripped name, filled locally before saving and searched case-insensitively.
     */
    private String normalized;

    private String description;

    private RealmList<Gallery> gallery;

    private RealmList<String> tags;

    /**
     * The overall start of the event; times holds the separate occurrences, each with its own
     * start and end.
     */
    private long start_time;

    private long end_time;

    private RealmList<TimesModel> times;

    /**
     * The snake_case flag names match the received keys, because no annotation maps them to other
     * names.
     */
    private boolean is_free;

    private boolean is_canceled;

    private boolean is_featured;

    private boolean is_favorite;

    private EventPlace place;

    private String contact_phone;

    private String contact_mobile;

    private String contact_email;

    private String contact_web;

    private String contact_facebook;

    private String organizer_name;

    private String social_href;

    private String push_key_android;

    private String push_key_ios;

    /**
     * The gallery, tags and times start empty, never null.
     */
    public Event() {
        // Created here, so an event built locally and never filled can still be iterated safely.
        gallery = new RealmList<>();
        tags = new RealmList<>();
        times = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setNormalized(String normalized) {
        this.normalized = normalized;
    }

    public String getDescription() {
        return description;
    }

    public RealmList<Gallery> getGallery() {
        return gallery;
    }

    public RealmList<String> getTags() {
        return tags;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public RealmList<TimesModel> getTimes() {
        return times;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public boolean isIs_canceled() {
        return is_canceled;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    /**
     * With setNormalized, the only setter: the favourite flag is the one received value the app
     * changes in place.
     */
    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public EventPlace getPlace() {
        return place;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_web() {
        return contact_web;
    }

    public String getContact_facebook() {
        return contact_facebook;
    }

    public String getOrganizer_name() {
        return organizer_name;
    }

    public String getSocial_href() {
        return social_href;
    }

    /**
     * Reads only the Android key, as Place does.
     */
    public String getPush_key() {
        return push_key_android;
    }
}
