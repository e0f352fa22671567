/*
 * Stand-in for Realm's io.realm.RealmResults: the list that RealmQuery.findAll returns. It holds
 * the stored objects themselves; Realm.copyFromRealm turns it into detached copies.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}
