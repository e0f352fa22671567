package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import io.realm.RealmObject;

/**
 * One occurrence of an event, in epoch seconds.
 */
public class TimesModel extends RealmObject {
    private long start_time;
    private long end_time;

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
