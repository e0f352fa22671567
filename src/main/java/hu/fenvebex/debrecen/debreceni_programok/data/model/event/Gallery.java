package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import io.realm.RealmObject;

/**
 * One image of an event, place, package or collection. Only the thumbnail URL is used.
 */
public class Gallery extends RealmObject {
    private String thumbnail_url;

    public String getThumbnail_url() {
        return thumbnail_url;
    }
}
