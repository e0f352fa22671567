/*
 * Stores a package record in Realm under a unique integer id, linking to a list of Gallery entries
 * and a list of Collection records. Unlike Collection, it has setters for its scalar fields, so
 * code can build an instance by hand. It also has an isMock flag that callers set through setMock
 * and read through isMock.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EPackage extends RealmObject {
    @PrimaryKey
    private int id;

    /**
     * This defaults to false, so an instance reads as mock only after setMock(true) has been
     * called.
     */
    private boolean isMock;

    private String name;

    private RealmList<Gallery> gallery;

    private String social_href;

    private boolean in_signage;

    private RealmList<Collection> collections;

    /**
     * Both lists start empty rather than null, and no setter replaces them, so callers add to the
     * returned lists. On a managed instance, those additions must happen inside a Realm write
     * transaction.
     */
    public EPackage() {
        gallery = new RealmList<>();
        collections = new RealmList<>();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSocial_href(String social_href) {
        this.social_href = social_href;
    }

    public void setIn_signage(boolean in_signage) {
        this.in_signage = in_signage;
    }

    public void setMock(boolean mock) {
        isMock = mock;
    }

    public boolean isMock() {
        return isMock;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSocial_href() {
        return social_href;
    }

    public boolean isIn_signage() {
        return in_signage;
    }

    public RealmList<Gallery> getGallery() {
        return gallery;
    }

    public RealmList<Collection> getCollections() {
        return collections;
    }

}
