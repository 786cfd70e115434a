/*
 * Holds one activity notification as a Realm record keyed by its integer id, with Gson names for
 * the JSON keys used in sync. Both constructors stamp a fresh random objectId, set the created and
 * updated times to now and fix resource to "activity"; the full constructor then fills in id,
 * type, user and complaint. Before a received object is saved, getMergedObject looks up the stored
 * record with the same id and adopts its objectId, so the local objectId survives an update from
 * the server.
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

/**
 * Represents an activity.
 */
public class ActivityNotification extends RealmObject implements Syncable, Serializable {

    /**
     * Realm primary key; as an int it is 0 when never assigned, and getMergedObject adopts nothing
     * for a stored record with id 0.
     */
    @PrimaryKey
    @Index
    @SerializedName("id")
    private int id;

    /**
     * Random UUID string set by the constructors; replaced only when getMergedObject finds a
     * stored record with the same nonzero id.
     */
    @SerializedName("objectId")
    private String objectId;

    @Required
    @SerializedName("created_at")
    private Date createdAt;

    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    @Required
    @SerializedName("resource")
    private String resource;

    @SerializedName("syncAction")
    private String syncAction;

    /**
     * Boxed Integer, so a missing or null JSON value stays null here, unlike id.
     */
    @SerializedName("noise_complaint_id")
    private Integer noiseComplaintId;

    @SerializedName("user_id")
    private Integer userId;

    /**
     * Neither constructor sets this, so new notifications start as false.
     */
    @SerializedName("read")
    private boolean read;

    /**
     * Free text; nothing in this class limits it to the constants below.
     */
    @SerializedName("type")
    private String type;

    // Notification types.

    @Ignore
    public final static String ACTIVITY_NOTIFICATION_WAITING_APPROVAL = "Waiting Approval";

    @Ignore
    public final static String ACTIVITY_NOTIFICATION_APPROVED = "Approved";

    @Ignore
    public final static String ACTIVITY_NOTIFICATION_MESSAGE = "Message";

    /**
     * Blank constructor for Realm and libraries.
     */
    public ActivityNotification() {
        setObjectId(UUID.randomUUID().toString());
        // A second clock read, so createdAt and updatedAt can differ by a millisecond.
        setCreatedAt(new Date(System.currentTimeMillis()));
        setUpdatedAt(new Date(System.currentTimeMillis()));
        setResource("activity");
    }

    /** Constructor.
     *
     * @param id
     * @param type
     * @param userId
     * @param noiseComplaintId
     */
    public ActivityNotification(Integer id, String type, Integer userId, Integer noiseComplaintId) {
        setObjectId(UUID.randomUUID().toString());
        setCreatedAt(new Date(System.currentTimeMillis()));
        setUpdatedAt(new Date(System.currentTimeMillis()));
        setResource("activity");
        // Unboxes the Integer into the int key, so a null id throws NullPointerException here.
        setId(id);
        setType(type);
        setUserId(userId);
        setNoiseComplaintId(noiseComplaintId);
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public String getSyncAction() {
        return this.syncAction;
    }

    public void setSyncAction(String action) {
        this.syncAction = action;
    }

    public int getId() {
        return this.id;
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

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNoiseComplaintId(Integer noiseComplaintId) {
        this.noiseComplaintId = noiseComplaintId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getResource() {
        return this.resource;
    }

    public String getType() {
        return this.type;
    }

    public Integer getNoiseComplaintId() {
        return this.noiseComplaintId;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    @Override
    public ActivityNotification getMergedObject(Context context) {

        // Opens its own default Realm handle and closes it before returning, so callers need no
        // open Realm of their own.
        Realm realm = Realm.getDefaultInstance();

        ActivityNotification existingObject = realm
                .where(ActivityNotification.class)
                .equalTo("id", this.getId())
                .findFirst();

        if (existingObject != null) {
            // The query already matched this id, so this test only excludes id 0. Example:
            // incoming id 42 meeting a stored record whose objectId is "abc" leaves this object
            // with objectId "abc", and its other fields are unchanged.
            if (existingObject.getId() != 0) {
                this.setObjectId(existingObject.getObjectId());
            }
        }

        // Closing here is fine because only the String objectId was read out of the managed
        // object.
        realm.close();

        // Returns this unmanaged object, not the stored record.
        return this;
    }

}
