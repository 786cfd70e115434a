/*
 * Upgrades the stored Realm schema one version at a time. Each step bumps oldVersion so the next
 * block also runs; for example, a file at version 2 gains the Recording, Message and
 * ServiceProvider fields in a single call.
 */
package com.torlavio.noiseapp.libraries.Database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        /**
         * Create isOnline and serverTime, drop token
         */
        if (oldVersion == 2) {
            schema.get("Recording")
                    .addField("isOnline", Boolean.class)
                    .addField("serverTime", Date.class)
                    .removeField("token");
            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.get("Message")
                    .addField("readByPublic", Boolean.class)
                    .addField("noiseComplaintId", Integer.class);
            oldVersion++;
        }

        // Last known step; a file already at version 4 only gains the daily recording limit field.
        if (oldVersion == 4) {
            schema.get("ServiceProvider")
                    .addField("dailyMaxRecordings", Integer.class);
        }


    }
}
