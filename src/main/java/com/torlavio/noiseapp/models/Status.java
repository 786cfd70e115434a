/*
 * Models a complaint status that Gson fills from JSON and Realm stores under its integer id, with
 * the same sync fields as Source and the resource name "statuses". getMergedObject keeps the
 * stored row's objectId for a matching id. getImage forms a "status_" key that getTranslatedName
 * uses for a string lookup, and getTextColour maps known names to colour resources.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.LanguageManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Status extends RealmObject implements Syncable, Serializable
{

    /**
     * This shared name constant is also a key in getTextColour, so a Closed status is shown in
     * black.
     */
    @Ignore
    public static final String STATUS_CLOSED = "Closed";

    /**
     * The id is the primary key and the only field getMergedObject matches stored rows on.
     */
    @SerializedName("id")
    @Index
    @PrimaryKey
    private int id;

    /**
     * A random value is set per new instance, and a merge overwrites it with the stored row's
     * value so one status keeps one identity.
     */
    @SerializedName("objectId")
    private String objectId;

    @SerializedName("name")
    private String name;

    @SerializedName("syncAction")
    private String syncAction;

    @SerializedName("resource")
    private String resource;

    /**
     * Required dates may not be null when saved, and both constructors set them to the current
     * time.
     */
    @Required
    @SerializedName("created_at")
    private Date createdAt;
    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * Realm does not store Ignored fields, and getImage computes its key from the name without
     * reading this field.
     */
    @Ignore
    private String image;

    @Ignore
    private Status mergedObject;

    @Ignore
    int textColour;

    @Ignore
    private String translatedName;

    /**
     * The id is auto-unboxed, so a null id throws NullPointerException.
     */
    public Status(Integer id, String name)
    {
        super();
        this.objectId = UUID.randomUUID().toString();
        this.createdAt = new Date(System.currentTimeMillis());
        this.updatedAt = new Date(System.currentTimeMillis());
        this.resource = "statuses";

        this.id = id;
        this.name = name;
    }

    public Status() {
        super();
        this.objectId = UUID.randomUUID().toString();
        this.createdAt = new Date(System.currentTimeMillis());
        this.updatedAt = new Date(System.currentTimeMillis());
        this.resource = "statuses";
    }

    public String getName() {
        return name;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getSyncAction() {
        return syncAction;
    }

    @Override
    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        String newName = "";
        String space = " ";
        // Each space becomes an underscore before lowercasing, so "Pending Review" gives
        // "status_pending_review". A null name throws here.
        if(getName().contains(space)) {
            newName = getName().replaceAll(space, "_").toLowerCase();
        }
        else{
            newName = getName().toLowerCase();
        }

        return "status_" + newName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Status getMergedObject(Context context) {
        // The Realm instance is opened only for the lookup and closed before return, and the
        // returned value is this object, not the stored row.
        Realm realm = Realm.getDefaultInstance();
        Status existingStatus = realm.where(Status.class).equalTo("id", this.getId()).findFirst();
        // A stored row with id 0 is skipped, which leaves the new random objectId in place.
        if(existingStatus != null && existingStatus.getId() != 0){
            this.setObjectId( existingStatus.getObjectId() );
        }
        realm.close();
        return this;
    }

    /**
     * Returns a colour resource id. Only the four listed names are mapped; any other name is shown
     * in black.
     */
    public int getTextColour(){
        // Map of status name to colour
        Map<String, Integer> statusColours = new HashMap<String, Integer>();
        // Keys must match the name exactly, including case and spaces.
        statusColours.put("Under Investigation",R.color.green);
        statusColours.put("Pending Review",R.color.orange);
        statusColours.put("Withdrawn",R.color.black);
        statusColours.put(STATUS_CLOSED,R.color.black);

        // A name not in the map, or a null name, gets null from get and so falls back to black.
        Integer colour = statusColours.get(this.getName());
        return colour != null ? colour : R.color.black;
    }

    /**
     * As in Source, a name with no string named like "STATUS_PENDING_REVIEW" is returned
     * untranslated.
     */
    public String getTranslatedName(Context context){
        String packageName = context.getPackageName();
        int resourceId = context.getResources().getIdentifier(getImage().toUpperCase(), "string", packageName);
        if (resourceId == LanguageManager.MISSING_TRANSLATION_ID) {
            return this.getName();
        }
        return context.getString(resourceId);
    }

}
