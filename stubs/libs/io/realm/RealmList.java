/*
 * Stand-in for Realm's io.realm.RealmList: an ordinary list that Gson can fill through its
 * no-argument constructor; the in-memory Realm stand-in copies it element by element.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
