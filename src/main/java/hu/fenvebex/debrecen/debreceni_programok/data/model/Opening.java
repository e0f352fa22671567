package hu.fenvebex.debrecen.debreceni_programok.data.model;

import io.realm.RealmObject;

/**
 * One opening interval of a day. Both times are "HH:mm:ss" strings.
 */
public class Opening extends RealmObject {
    private String opens_at;
    private String closes_at;

    public String getOpens_at() {
        return opens_at;
    }

    public String getCloses_at() {
        return closes_at;
    }
}
