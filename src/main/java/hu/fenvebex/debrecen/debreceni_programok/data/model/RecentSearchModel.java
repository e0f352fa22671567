package hu.fenvebex.debrecen.debreceni_programok.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The stored list of recent search queries. Only one row is kept, so the key stays 0.
 */
public class RecentSearchModel extends RealmObject {
    @PrimaryKey
    private int id;

    private RealmList<String> recentlySearched;

    public RecentSearchModel() {
        recentlySearched = new RealmList<>();
    }

    public RealmList<String> getRecentlySearched() {
        return recentlySearched;
    }

    public void setRecentlySearched(RealmList<String> recentlySearched) {
        this.recentlySearched = recentlySearched;
    }
}
