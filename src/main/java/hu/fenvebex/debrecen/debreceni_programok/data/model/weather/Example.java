package hu.fenvebex.debrecen.debreceni_programok.data.model.weather;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The forecast service's response, stored as a single row. The JSON has no id, so the key stays 0.
 */
public class Example extends RealmObject {
    @PrimaryKey
    private int id;

    private String cod;

    private RealmList<List> list;

    private City city;

    public Example() {
        list = new RealmList<>();
    }

    public String getCod() {
        return cod;
    }

    public RealmList<List> getList() {
        return list;
    }

    public void setList(RealmList<List> list) {
        this.list = list;
    }

    public City getCity() {
        return city;
    }
}
