/*
 * Holds one stored link between a service provider and a complaint source, which Gson reads from
 * JSON under each SerializedName key and Realm persists. Source keeps one of these in its
 * providerSource field, filled from the "pivot" key, and each field here has a plain getter and
 * setter.
 */
package com.torlavio.noiseapp.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class ServiceProviderSource extends RealmObject implements Serializable {


    @SerializedName("id")
    @Index
    @PrimaryKey
    private int id;

    @SerializedName("is_enabled")
    private Boolean isEnabled;

    @SerializedName("noise_complaint_source_id")
    private Integer sourceId;

    @SerializedName("parent_id")
    private Integer parentId;

    public ServiceProviderSource() {
        super();
        // A new object starts disabled, so getEnabled returns false rather than null until a value
        // replaces it.
        this.isEnabled = false;
    }

    public Integer getParentId() {
        return parentId;
    }

    public Boolean getEnabled() {
        return isEnabled;
    }

    public int getId() {
        return id;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }
}
