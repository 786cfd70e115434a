/*
 * Stand-in for Realm Java's io.realm.RealmSchema. The store is schema-less (classes and fields come
 * from the models by reflection), so there is nothing to look up or record.
 */
package io.realm;

public class RealmSchema {

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
