package hu.fenvebex.debrecen.debreceni_programok.data.model.weather;

import io.realm.RealmObject;

/**
 * One weather condition; the icon code (such as "01d") names the drawable shown.
 */
public class Weather extends RealmObject {
    private String icon;

    public String getIcon() {
        return icon;
    }
}
