/*
 * Defines a Realm-stored, Gson-mapped plan with a required name. Unlike the other models, its
 * server id is the Realm primary key, and objectId is an ordinary field. Both constructors set a
 * UUID objectId, both timestamps and the resource "plans", and the second then sets id and name.
 * getMergedObject looks up the stored plan with the same id and copies that plan's objectId onto
 * this instance.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Plan extends RealmObject implements Syncable, Serializable {

    @SerializedName("objectId")
    private String objectId;

    /**
     * Primary key, so two plans with the same server id identify the same stored row.
     */
    @SerializedName("id")
    @Index
    @PrimaryKey
    private int id;

    @SerializedName("created_at")
    @Required
    private Date createdAt;

    @SerializedName("updated_at")
    @Required
    private Date updatedAt;

    @SerializedName("resource")
    private String resource;

    @SerializedName("syncAction")
    private String syncAction;

    /**
     * Realm rejects a null name, so a plan built with the no-argument constructor needs setName
     * before it is stored.
     */
    @SerializedName("name")
    @Required
    private String name;

    @Ignore
    private Plan mergedObject;

    public Plan() {
        super();
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("plans");
    }

    /**
     * Takes a primitive id, so it cannot fail on unboxing as the other models' constructors can.
     */
    public Plan(int id, String name) {
        super();
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("plans");
        this.setId(id);
        this.setName(name);
    }

    public String getName() {
        return name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSyncAction() {
        return syncAction;
    }

    public int getId() {
        return id;
    }

    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Plan getMergedObject(Context context) {
        // Reuse the local objectId of an already stored object with the same server id
        Realm realm = Realm.getDefaultInstance();
        Plan archivedObject = realm.where(Plan.class)
                .equalTo("id", this.getId())
                .findFirst();

        // Example: incoming id 3 with a stored plan of id 3 takes that plan's objectId, while an
        // id of 0 keeps the fresh UUID.
        if (archivedObject != null && archivedObject.getId() != 0) this.setObjectId(archivedObject.getObjectId());

        // Runs after archivedObject has been read, because its fields cannot be read once the
        // Realm is closed.
        realm.close();

        return this;
    }
}
