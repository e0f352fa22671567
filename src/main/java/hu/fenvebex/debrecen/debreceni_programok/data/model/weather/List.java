/*
 * One forecast entry, pairing a Main of temperatures with the weather conditions. The constructor
 * starts the conditions empty, so readers can loop over them without a null check, and setWeather
 * replaces the whole list.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.weather;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One three-hour forecast entry: its temperatures and weather conditions.
 */
public class List extends RealmObject {
    private Main main;

    private RealmList<Weather> weather;

    public List() {
        weather = new RealmList<>();
    }

    public Main getMain() {
        return main;
    }

    public RealmList<Weather> getWeather() {
        return weather;
    }

    public void setWeather(RealmList<Weather> weather) {
        this.weather = weather;
    }
}
