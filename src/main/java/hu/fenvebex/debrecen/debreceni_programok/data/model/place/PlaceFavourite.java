/*
 * Keeps a getter-only counterpart of Place as its own Realm class with a unique integer id. It
 * repeats the descriptive, address, contact, coordinate, flag, tag, gallery and BusinessHours
 * fields under the same names. Since it has no setters, its values come from code that writes the
 * fields directly or through Realm, not from methods here. It has a single push_key field, while
 * Place splits the key into Android and iOS fields, and it has no social_href or normalized.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.place;

import hu.fenvebex.debrecen.debreceni_programok.data.model.BusinessHours;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PlaceFavourite extends RealmObject {
    /**
     * This is a separate table, so an id here may equal a Place id without conflict. Duplicate ids
     * within this class follow the same primary key rule as Place.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String lead;
    private String description;
    private RealmList<Gallery> gallery;
    private RealmList<String> tags;
    private String push_key;
    private boolean is_open;
    private int zip_code;
    private String town;
    private String address_line;
    private String contact_phone;
    private String contact_mobile;
    private String contact_email;
    private String contact_web;
    /**
     * Like Place, both coordinates read as 0.0 when never written.
     */
    private double latitude;
    private double longitude;
    private boolean is_favorite;
    private String type;
    private BusinessHours business_hours;

    /**
     * The empty lists keep getGallery and getTags non-null for instances built here, and no setter
     * can replace them.
     */
    public PlaceFavourite() {
        gallery = new RealmList<>();
        tags = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLead() {
        return lead;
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

    public int getZip_code() {
        return zip_code;
    }

    public String getPush_key() {
        return push_key;
    }

    public String getType() {
        return type;
    }

    public String getTown() {
        return town;
    }

    public String getAddress_line() {
        return address_line;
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isIs_open() {
        return is_open;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public BusinessHours getBusiness_hours() {
        return business_hours;
    }
}
