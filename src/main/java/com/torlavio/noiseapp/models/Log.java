/*
 * Defines a Realm-stored, Gson-mapped record holding a provider comment and a Status, keyed
 * locally by a random UUID objectId while the server's numeric id is kept in its own field. Both
 * constructors fill objectId, both timestamps and the resource name "logs". The second constructor
 * then sets the payload. getMergedObject reconciles an incoming copy with the stored row that has
 * the same server id: it reuses that row's objectId and keeps the row's Status when the incoming
 * copy has none.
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

public class Log extends RealmObject implements Syncable, Serializable {

    /**
     * Local primary key, which Realm requires to be non-null, so every constructor assigns a fresh
     * UUID before setting anything else.
     */
    @PrimaryKey
    @Required
    @Index
    @SerializedName("objectId")
    private String objectId;

    /**
     * Server id, where 0 means none: getMergedObject never takes the objectId of a stored row
     * whose id is 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("created_at")
    @Required
    private Date createdAt;

    @SerializedName("updated_at")
    @Required
    private Date updatedAt;

    @Required
    @SerializedName("resource")
    private String resource;

    @SerializedName("syncAction")
    private String syncAction;

    @SerializedName("provider_comment")
    private String providerComment;

    @SerializedName("noise_complaint_status")
    private Status status;

    @Ignore
    private Log mergedObject;


    public Log() {
        super();
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("logs");
    }

    /**
     * The clock value first given to createdAt is replaced by the argument a few steps later,
     * while updatedAt keeps the current time. A null id throws NullPointerException when it is
     * unboxed for setId.
     */
    public Log(Integer id, Date createdAt, String providerComment, Status status) {
        super();
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("logs");
        this.setId(id);
        this.setCreatedAt(createdAt);
        this.setProviderComment(providerComment);
        this.setStatus(status);
    }

    public String getProviderComment() {
        return providerComment;
    }

    public Status getStatus() {
        return status;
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

    public void setProviderComment(String providerComment) {
        this.providerComment = providerComment;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public Log getMergedObject(Context context) {
        // Reuse the local objectId of an already stored object with the same server id
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no stored Log has this id.
        Log archivedObject = realm.where(Log.class)
                .equalTo("id", this.getId())
                .findFirst();

        // Example: an incoming Log with id 42 and a stored row with id 42 takes that row's
        // objectId in place of its constructor UUID, so both share one primary key.
        if (archivedObject != null && archivedObject.getId() != 0) this.setObjectId(archivedObject.getObjectId());

        // An incoming Status is reconciled through its own getMergedObject. The stored row's
        // Status fills in only when the incoming one is null.
        if (this.getStatus() != null) {
            this.setStatus(this.getStatus().getMergedObject(context));
        } else if (archivedObject != null && archivedObject.getStatus() != null) {
            this.setStatus(archivedObject.getStatus());
        }

        // Runs after every read of archivedObject, because managed objects cannot be read once
        // their Realm is closed.
        realm.close();

        return this;
    }
}
