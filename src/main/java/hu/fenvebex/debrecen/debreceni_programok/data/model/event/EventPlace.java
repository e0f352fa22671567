package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import io.realm.RealmObject;

/**
 * The venue of an event. A coordinate of exactly 0 means no location, a zip code of 0 none.
 */
public class EventPlace extends RealmObject {
    private double latitude;
    private double longitude;
    private int zip_code;
    private String town;
    private String address_line;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getZip_code() {
        return zip_code;
    }

    public String getTown() {
        return town;
    }

    public String getAddress_line() {
        return address_line;
    }
}
