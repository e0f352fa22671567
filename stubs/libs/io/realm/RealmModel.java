/*
 * Stand-in for Realm's io.realm.RealmModel: the marker type of storable objects.
 */
package io.realm;

public interface RealmModel {
}
