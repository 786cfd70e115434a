/*
 * Stand-in for Realm Java's io.realm.RealmObjectSchema. The schema-less store keeps each model's
 * fields as the model declares them, so adding or removing a field changes nothing.
 */
package io.realm;

public class RealmObjectSchema {

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        return this;
    }
}
