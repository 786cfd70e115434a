/*
 * Stand-in for Realm Java's io.realm.exceptions.RealmMigrationNeededException. The in-memory store
 * never finds an older schema, so nothing throws it; the app catches it.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
    }
}
