/*
 * Stand-in for Realm Java's io.realm.ObjectChangeSet: what a transaction did to a watched object.
 */
package io.realm;

public interface ObjectChangeSet {
    boolean isDeleted();
}
