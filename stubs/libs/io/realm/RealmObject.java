/*
 * Stand-in for Realm's io.realm.RealmObject (the Realm database cannot run on this JVM):
 * the base class of the objects that the in-memory Realm stand-in stores.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Removes this object from the store; a detached copy is not in it, so nothing happens. */
    public final void deleteFromRealm() {
        synchronized (Realm.STORE) {
            Realm.STORE.removeIf(o -> o == this);
        }
    }
}
