/*
 * Gson shape of a server changeset reply: a success flag, a total count and raw JSON data items;
 * getData returns that list, which is null when absent.
 */
package com.torlavio.noiseapp.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerChangeset {

    @SerializedName("success")
    private boolean success;

    @SerializedName("total")
    private int total;

    @SerializedName("data")
    private ArrayList<JsonElement> data;

    public ArrayList<JsonElement> getData() {
        return this.data;
    }

}
