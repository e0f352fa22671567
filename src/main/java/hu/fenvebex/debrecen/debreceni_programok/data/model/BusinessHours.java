package hu.fenvebex.debrecen.debreceni_programok.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The opening hours of a place, one list per weekday. A null day hides that day's row, an empty
 * list shows it blank.
 */
public class BusinessHours extends RealmObject {
    private RealmList<Opening> monday;
    private RealmList<Opening> tuesday;
    private RealmList<Opening> wednesday;
    private RealmList<Opening> thursday;
    private RealmList<Opening> friday;
    private RealmList<Opening> saturday;
    private RealmList<Opening> sunday;

    public RealmList<Opening> getMonday() {
        return monday;
    }

    public RealmList<Opening> getTuesday() {
        return tuesday;
    }

    public RealmList<Opening> getWednesday() {
        return wednesday;
    }

    public RealmList<Opening> getThursday() {
        return thursday;
    }

    public RealmList<Opening> getFriday() {
        return friday;
    }

    public RealmList<Opening> getSaturday() {
        return saturday;
    }

    public RealmList<Opening> getSunday() {
        return sunday;
    }
}
