package com.torlavio.noiseapp;

import android.content.Context;

import com.torlavio.noiseapp.models.Plan;

/**
 * Reads the app's settings, which are string resources (res/values/config.xml).
 */
public class Config {

    public enum ApiVersion {
        V2(2);

        private final int apiVersion;

        ApiVersion(int apiVersion) {
            this.apiVersion = apiVersion;
        }

        public int getApiVersion() {
            return apiVersion;
        }
    }

    /**
     * The schema version Migration upgrades to.
     */
    public enum REALMSCHEMAVERSION {
        CURRENT(5);

        private final long schemaVersion;

        REALMSCHEMAVERSION(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        public long getSchemaVersion() {
            return schemaVersion;
        }
    }

    /**
     * Plans as the back end knows them, by id and name.
     */
    public enum PLANS {
        PersonalDiary(1, "Personal Diary");

        private final int id;
        private final String name;

        PLANS(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public Plan getPlan() {
            return new Plan(id, name);
        }
    }

    /**
     * Roles as the back end knows them, by id.
     */
    public enum ROLES {
        Public(3);

        private final int id;

        ROLES(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * The setting stored under the string resource of that name.
     */
    public String get(String name) {
        Context context = NoiseApp.get();
        return get(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public String get(int resId) {
        return NoiseApp.get().getString(resId);
    }
}
