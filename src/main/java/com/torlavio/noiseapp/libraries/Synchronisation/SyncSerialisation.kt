/*
 * Converts between models and the JSON used for sync. Outgoing, it turns Syncable objects into a
 * changesets JSON string and wraps that string with the current revision under max_revision.
 * Incoming, it reads a revision document whose changesets array holds maps from a resource name to
 * a JSON string with a data array. Each entry of that array becomes a Changeset, typed through
 * SyncResources and tagged with its syncAction.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.torlavio.noiseapp.constants.SyncResources
import com.torlavio.noiseapp.libraries.GsonHelper
import com.torlavio.noiseapp.models.Changeset
import com.torlavio.noiseapp.models.Syncable

import org.json.JSONObject

class SyncSerialisation {
    private val gsonHelper = GsonHelper()

    fun serialiseChangesets(objects: Array<Syncable>): String {
        val typeToken = object : TypeToken<Array<Syncable>>() {}.type
        return gsonHelper.gson.toJson(objects, typeToken)
    }

    fun deserialiseChangesets(jsonString: String): ArrayList<Changeset> {
        val jsonData = JSONObject(jsonString)
        val changesets = ArrayList<Changeset>()
        // A document without changesets yields an empty list, not an error.
        if (!jsonData.has("changesets")) {
            return changesets
        }
        val rawChangesets = jsonData.getJSONArray("changesets")
        val typeToken = object : TypeToken<ArrayList<HashMap<String, Any>>>() {}.type
        // The org.json array goes through its string form so Gson can map each element to a
        // HashMap.
        val modelChangesets: ArrayList<HashMap<String, Any>> = gsonHelper.gson.fromJson(rawChangesets.toString(), typeToken)
        for (modelChangeset in modelChangesets) {
            val resourceName = getResourceName(modelChangeset)

            changesets.addAll(deserialiseResourceChangesets(modelChangeset, resourceName))
        }
        return changesets
    }

    /**
     * Returns null when max_revision is absent; setCurrentRevision then keeps the current
     * revision.
     */
    fun deserialiseChangesetRevision(changesets: String): Int? {
        if (!JSONObject(changesets).has("max_revision")) {
            return null
        }
        return JSONObject(changesets).getInt("max_revision")
    }

    fun serialiseRevision(currentRevision: Int, changesets: String): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("max_revision", currentRevision)
        // changesets is added as a string property, so the body carries the array as an escaped
        // JSON string, not as a nested JSON array.
        jsonObject.addProperty("changesets", changesets)
        return jsonObject
    }

    fun mapToObject(data: HashMap<String, Any>, type: Class<Syncable>): Syncable {
        // Goes through a JSON tree so Gson rebuilds the generic map as the concrete model class
        // given in type.
        return gsonHelper.gson.fromJson(gsonHelper.gson.toJsonTree(data), type)
    }

    fun modelToChangeset(data: HashMap<String, Any>, modelType: Class<Syncable>, syncAction: String?): Changeset {
        return Changeset(modelType, data, syncAction)
    }

    /**
     * Only the map's first value is read, and it must be a string holding JSON with a data array.
     * A data array with two objects and one null gives two Changesets.
     */
    fun deserialiseResourceChangesets(changeset: (HashMap<String, Any>), resourceName: String): java.util.ArrayList<Changeset> {
        val changesets = ArrayList<Changeset>()
        val typeToken = object : TypeToken<Array<HashMap<String, Any>>>() {}.type
        val rawModelData = changeset.values.first() as String
        val rawResourceMap = JSONObject(rawModelData)
        val rawModelMapArray = rawResourceMap.getJSONArray("data")
        val modelMapArray: Array<HashMap<String, Any>?> = gsonHelper.gson.fromJson(rawModelMapArray.toString(), typeToken)

        for (modelMap in modelMapArray) {
            // Null entries in the data array are skipped.
            if (modelMap == null) continue

            val resourceType = SyncResources.get(resourceName)
            val syncAction = getSyncAction(modelMap)
            // Entries whose resource name SyncResources does not map are dropped without any
            // error.
            if (resourceType != null)
                changesets.add(modelToChangeset(modelMap, resourceType, syncAction))
        }
        return changesets
    }

    /**
     * Returns null when syncAction is missing or is not a string.
     */
    fun getSyncAction(modelChangeset: HashMap<String, Any>): String? {
        return modelChangeset["syncAction"] as? String
    }

    /**
     * Takes the first key as the resource name; each changeset map is expected to hold only that
     * key.
     */
    fun getResourceName(changeset: HashMap<String, Any>): String {
        return changeset.keys.first()
    }

}
