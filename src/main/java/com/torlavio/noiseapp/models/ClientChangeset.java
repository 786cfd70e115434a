/*
 * Pairs a resource name with an arbitrary JSON payload, serialized by Gson under the keys
 * "resource" and "data" when changesets are sent; both are fixed at construction.
 */
package com.torlavio.noiseapp.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Object used for sending changesets.
 */
public class ClientChangeset {

    @SerializedName("resource")
    private String resource;

    @SerializedName("data")
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }

    public String getResource() {
        return resource;
    }

    public ClientChangeset(String resource, JsonElement data) {
        this.resource = resource;
        this.data = data;
    }

}
