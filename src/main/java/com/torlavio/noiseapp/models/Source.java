/*
 * Models a noise complaint source category that Gson fills from JSON and Realm stores under its
 * integer id. Both constructors give a random objectId, current timestamps and the resource name
 * "sources", which the Syncable methods expose. getMergedObject reconciles an incoming copy with
 * the stored row of the same id. getImage builds a key that getTranslatedName uses for a string
 * resource lookup, falling back to the raw name.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torlavio.noiseapp.libraries.LanguageManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Source extends RealmObject implements Syncable, Serializable, Image
{

    /**
     * The id is the Realm primary key and the only field getMergedObject matches stored rows on.
     */
    @SerializedName("id")
    @Index
    @PrimaryKey
    private int id;

    /**
     * This is the local sync identity. It is generated per instance, but a merge replaces it with
     * the stored row's value so it stays the same across downloads.
     */
    @SerializedName("objectId")
    private String objectId;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("parent_id")
    private Integer parentId;

    /**
     * The JSON key "pivot" carries the provider link. A merge keeps an incoming value and
     * otherwise reuses the stored one.
     */
    @SerializedName("pivot")
    private ServiceProviderSource providerSource;

    /**
     * Realm does not store Ignored fields, so subcategories exist only on the in-memory object
     * that set them.
     */
    @Ignore
    private List<Source> subCategories;

    @SerializedName("syncAction")
    private String syncAction;

    @SerializedName("resource")
    private String resource;

    /**
     * Realm rejects null in Required fields, so both dates must be set before the object is saved.
     */
    @Required
    @SerializedName("created_at")
    private Date createdAt;
    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    @Ignore
    private String image;

    @Ignore
    private String translatedName;

    @Ignore
    private Source mergedObject;


    public Source(Integer id, Date createdAt, String name, String icon, String icon_url, Integer parent_id)
    {
        super();
        this.objectId = UUID.randomUUID().toString();
        this.createdAt = new Date(System.currentTimeMillis());
        this.updatedAt = new Date(System.currentTimeMillis());
        this.resource = "sources";

        this.id = id;
        // The parameter replaces the creation time set just above, while updatedAt keeps the
        // current time.
        this.createdAt = createdAt;
        this.name = name;
        this.icon = icon;
        this.iconUrl = icon_url;
        this.parentId = parent_id;
    }

    public Source() {
        super();
        this.objectId = UUID.randomUUID().toString();
        this.createdAt = new Date(System.currentTimeMillis());
        this.updatedAt = new Date(System.currentTimeMillis());
        this.resource = "sources";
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
    public String getName() {
        return name;
    }

    @Override
    public String getImage() {
        String newName = "";
        String space = " ";
        // Each space becomes an underscore and the result is lowercased, so "Loud Music" gives
        // "source_loud_music". A null name throws here.
        if(getName().contains(space)) {
            newName = getName().replaceAll(space, "_").toLowerCase();
        }
        else{
            newName = getName().toLowerCase();
        }

        return "source_" + newName;
    }

    public List<Source> getSubCategories() {
        return subCategories;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getParentId() {
        return parentId;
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

    public void setName(String name) {
        this.name = name;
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

    public ServiceProviderSource getProviderSource() {
        return providerSource;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setSubCategories(List<Source> subCategories) {
        this.subCategories = subCategories;
    }

    public void setProviderSource(ServiceProviderSource providerSource) {
        this.providerSource = providerSource;
    }

    @Override
    public Source getMergedObject(Context context) {
        // The default Realm is opened only for this lookup and closed before returning. The result
        // is this unmanaged object, not the stored row.
        Realm realm = Realm.getDefaultInstance();
        Source existingSource = realm.where(Source.class).equalTo("id", this.getId()).findFirst();
        // A stored row with id 0 is not treated as a match, so its objectId is not copied.
        if(existingSource != null && existingSource.getId() != 0){
            this.setObjectId( existingSource.getObjectId() );
        }
        if(this.getProviderSource() != null){
            this.setProviderSource(this.getProviderSource());
        }else{
            // The stored row's link is reused only when the incoming object has none.
            if(existingSource != null && existingSource.getProviderSource() != null) {
                this.setProviderSource(existingSource.getProviderSource());
            }
        }
        realm.close();
        return this;
    }

    @Override
    public String getTranslatedName(Context context){
        String packageName = context.getPackageName();
        // Looks up a string resource in the app package named by the uppercased image key, e.g.
        // "SOURCE_LOUD_MUSIC".
        int resourceId = context.getResources().getIdentifier(getImage().toUpperCase(), "string", packageName);

        // When the lookup yields LanguageManager.MISSING_TRANSLATION_ID, the untranslated name is
        // returned.
        if (resourceId == LanguageManager.MISSING_TRANSLATION_ID) {
            return this.getName();
        } else {
            return context.getString(resourceId);
        }
    }

}
