package hu.fenvebex.debrecen.debreceni_programok.data.model.weather;

import io.realm.RealmObject;

/**
 * The forecast's city. Cached weather is shown only when it has one.
 */
public class City extends RealmObject {
    private String name;
}
