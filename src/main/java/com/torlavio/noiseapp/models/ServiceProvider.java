/*
 * Realm model for a service provider, mapped by Gson to server keys, together with its list of
 * noise sources. Each constructor sets a fresh UUID objectId, the current time as both timestamps
 * and the resource "providers" before applying its arguments. getMergedObject aligns an incoming
 * provider with the stored row of the same server id and replaces each of its sources with that
 * source's merged version.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class ServiceProvider extends RealmObject implements Syncable, Serializable {

    public ServiceProvider () {
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("providers");
    }

    public ServiceProvider (String name) {
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("providers");
        this.setName(name);
    }

    /**
     * Passing a null id throws NullPointerException when it is unboxed for setId.
     */
    public ServiceProvider (Integer id, String name, String logo) {
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("providers");
        this.setId(id);
        this.setName(name);
        this.setLogo(logo);
    }

    public String getName() {
        return this.name;
    }

    /**
     * Local primary key; getMergedObject swaps it for the stored row's key when the server ids
     * match.
     */
    @PrimaryKey
    @Index
    @SerializedName("objectId")
    private String objectId;

    @Ignore
    private ServiceProvider mergedObject;

    /**
     * Server id; a stored 0 means none and is never matched when merging.
     */
    @SerializedName("id")
    private int id;

    @Required
    @SerializedName("name")
    private String name;

    @Required
    @SerializedName("created_at")
    private Date createdAt;

    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("public_email")
    private String email;

    @SerializedName("public_phone")
    private String telephone;

    @SerializedName("logo")
    private String logo;

    /**
     * Boxed, so it is null when the server sends no limit, unlike the int fields.
     */
    @SerializedName("max_number_of_recordings_per_day")
    private Integer dailyMaxRecordings;

    /**
     * Noise sources offered by this provider; getMergedObject replaces this list.
     */
    @SerializedName("sources")
    private RealmList<Source> sources;

    @SerializedName("resource")
    private String resource;

    @Override
    public String getSyncAction() {
        return syncAction;
    }

    @SerializedName("syncAction")
    private String syncAction;

    @Override
    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public String getObjectId() {
        return this.objectId;
    }

    public void setCreatedAt(Date createDate) {
        this.createdAt = createDate;
    }

    public void setUpdatedAt(Date updateDate) {
        this.updatedAt = updateDate;
    }


    @Override
    public Date getCreatedAt() {
        return this.createdAt;
    }


    @Override
    public String getResource() {
        return this.resource;
    }

    @Override
    public Date getUpdatedAt () {
        return this.updatedAt;
    }

    @Override
    public int getId() {
        return this.id;
    }

    public Integer getDailyMaxRecordings() {
        return dailyMaxRecordings;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() { return telephone; }

    public RealmList<Source> getSources () { return this.sources; }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setDailyMaxRecordings(Integer dailyMaxRecordings) {
        this.dailyMaxRecordings = dailyMaxRecordings;
    }

    public void setSources(RealmList<Source> sources) {
        this.sources = sources;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Mutates and returns this instance after one lookup by server id in the default Realm, which
     * the method opens and closes itself.
     */
    @Override
    public ServiceProvider getMergedObject(Context context) {
        // Look up a stored provider with the same server id
        Realm realm = Realm.getDefaultInstance();
        ServiceProvider provider = realm
                .where(ServiceProvider.class)
                .equalTo("id", this.getId())
                .findFirst();

        // Example: incoming id 7 and a stored row with id 7 and objectId "p1" leave this provider
        // keyed "p1", so it refers to the stored row.
        if (provider != null && provider.getId() != 0) {
            this.setObjectId(provider.getObjectId());
        }

        // We fill this with copies of sources where merges has been done
        RealmList<Source> newSources = new RealmList<>();

        // The provider's own sources win: each is merged and collected in a new list in the same
        // order, so an empty list stays empty rather than falling back to the stored sources.
        if (this.getSources() != null) {
            for (Source tempSource : this.getSources()) {
                newSources.add(tempSource.getMergedObject(context));
            }
            this.setSources(newSources);
        } else if (provider != null && provider.getSources() != null) {
            // The stored row's sources are taken only when this provider has no list at all.
            this.setSources(provider.getSources());
        }

        realm.close();

        return this;
    }
}
