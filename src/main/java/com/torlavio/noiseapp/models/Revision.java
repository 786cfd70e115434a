/*
 * Realm row holding one changeset as a string, keyed by a random UUID.
 */
package com.torlavio.noiseapp.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * Holds a single changeset.
 */

public class Revision extends RealmObject {
    @PrimaryKey
    @Index
    @SerializedName("objectId")
    private String objectId;

    @SerializedName("changeset")
    private String changeset;

    /**
     * Each constructor assigns a fresh UUID, so identical changeset text still yields separate
     * rows.
     */
    public Revision() {
        this.objectId = UUID.randomUUID().toString();
    }

    public Revision(String changeset) {
        this.objectId = UUID.randomUUID().toString();
        this.changeset = changeset;
    }

    public String getChangeset() {
        return changeset;
    }
}
