/*
 * Stand-in for Realm Java's io.realm.DynamicRealm, the schema-level view a migration gets.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
