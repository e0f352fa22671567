/*
 * Generic Realm persistence base class. Each subclass sets clazz in its constructor. Every method
 * opens the default Realm in try-with-resources, runs one query or transaction, and closes it
 * again. Reads return copyFromRealm copies, so results stay usable after the instance closes.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.List;

public abstract class Dao<T extends RealmObject> {

    /**
     * Model class that every query targets; it stays null until a subclass constructor assigns it.
     */
    Class<T> clazz;

    public void addOne(final T t) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Inserts t, or overwrites the stored object that has the same primary key.
                    realm.copyToRealmOrUpdate(t);
                }
            });
        }
    }

    public void addList(final List<T> t) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(t);
                }
            });
        }
    }

    public void deleteAll() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            // Removes every stored object of clazz, not only the ones this DAO added.
            realm.delete(clazz);
            realm.commitTransaction();
            realm.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void deleteOne(Integer id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            RealmQuery query = realm.where(clazz).equalTo("id", id);
            // When no object has this id, nothing is deleted and the empty transaction still
            // commits.
            if (query != null && query.findFirst() != null)
                ((RealmObject) query.findFirst()).deleteFromRealm();
            realm.commitTransaction();
        }
    }

    public List<T> getAll() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(realm.where(clazz).findAll());
        }
    }

    public T getOneById(Integer id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmObject o = (RealmObject) realm.where(clazz).equalTo("id", id).findFirst();
            if(o == null) return null;
            return  (T)realm.copyFromRealm(o);
        }
    }


}
