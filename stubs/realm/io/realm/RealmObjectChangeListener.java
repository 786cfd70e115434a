/*
 * Stand-in for Realm Java's io.realm.RealmObjectChangeListener: told of changes to one object.
 */
package io.realm;

public interface RealmObjectChangeListener<T extends RealmObject> {
    void onChange(T t, ObjectChangeSet changeSet);
}
