/*
 * Stores a place in Realm under a unique integer id: descriptive text, a Gallery list, tags,
 * address and contact strings, coordinates, open and favourite flags, and a BusinessHours link.
 * Most fields have a getter and setter pair, so code can build or edit an instance. social_href,
 * type and tags can only be read here, and the push key accessors work on the Android key field
 * alone. PlaceFavourite keeps a parallel, getter-only set of most of these fields in its own Realm
 * class.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.place;

import hu.fenvebex.debrecen.debreceni_programok.data.model.BusinessHours;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Place extends RealmObject {

    /**
     * The id is unique within the Place table. An update-style Realm insert with an existing id
     * overwrites that row, while a plain copy into Realm with a duplicate id throws a primary key
     * exception.
     */
    @PrimaryKey
    private int id;

    private String social_href;

    private String lead;

    private String name;

    private String normalized;

    private String description;

    private RealmList<Gallery> gallery;

    private String push_key_ios;

    private String push_key_android;

    /**
     * Primitive flags default to false when never set, so a place with no data reads as not open
     * and not a favourite.
     */
    private boolean is_open;

    /**
     * This is stored as an int, so a missing value reads as 0.
     */
    private int zip_code;

    private String town;

    private String address_line;

    private String contact_phone;

    private String contact_mobile;

    private String contact_email;

    private String contact_web;

    /**
     * Both coordinates default to 0.0 when absent, and 0.0, 0.0 is also a real point, so a zero
     * value does not by itself mean the position is unset.
     */
    private double latitude;

    private double longitude;

    private boolean is_favorite;

    private String type;

    private RealmList<String> tags;

    /**
     * This is a single linked object rather than a list, and it stays null until setBusiness_hours
     * is called.
     */
    private BusinessHours business_hours;

    /**
     * Realm needs this public no-argument constructor. The empty lists keep getGallery and getTags
     * non-null on a freshly constructed instance.
     */
    public Place() {
        gallery = new RealmList<>();
        tags = new RealmList<>();
    }

    public String getNormalized() {
        return normalized;
    }

    public void setNormalized(String normalized) {
        this.normalized = normalized;
    }

    public String getSocial_href() {
        return social_href;
    }

    public RealmList<String> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RealmList<Gallery> getGallery() {
        return gallery;
    }

    /**
     * On an unmanaged instance this swaps the list reference and drops the empty list from the
     * constructor, so passing null makes getGallery return null.
     */
    public void setGallery(RealmList<Gallery> gallery) {
        this.gallery = gallery;
    }

    /**
     * This reads push_key_android only, and setPush_key writes the same field, so the iOS key
     * field is not touched by either accessor.
     */
    public String getPush_key() {
        return push_key_android;
    }

    public void setPush_key(String push_key) {
        this.push_key_android = push_key;
    }

    public boolean isIs_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public int getZip_code() {
        return zip_code;
    }

    public void setZip_code(int zip_code) {
        this.zip_code = zip_code;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddress_line() {
        return address_line;
    }

    public void setAddress_line(String address_line) {
        this.address_line = address_line;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public String getContact_web() {
        return contact_web;
    }

    public void setContact_web(String contact_web) {
        this.contact_web = contact_web;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    /**
     * Like every setter here, this must run inside a Realm write transaction when the Place is
     * managed.
     */
    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public BusinessHours getBusiness_hours() {
        return business_hours;
    }

    public void setBusiness_hours(BusinessHours business_hours) {
        this.business_hours = business_hours;
    }
}
