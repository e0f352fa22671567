/*
 * Stand-in for Realm's io.realm.Case: whether RealmQuery.contains compares letters with or
 * without regard to case.
 */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
