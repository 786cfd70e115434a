/*
 * Builds the JSON form of a Complaint from its identifiers, sync fields, nested address and
 * timestamps.
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.models.Complaint;

import java.lang.reflect.Type;
import java.util.Date;

public class ComplaintSerializer implements JsonSerializer<Complaint> {

    @Override
    public JsonElement serialize(Complaint complaint, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        object.addProperty("id", complaint.getId());
        object.addProperty("objectId", complaint.getObjectId());
        object.addProperty("resource", complaint.getResource());
        object.addProperty("syncAction", complaint.getSyncAction());
        // The address goes through the same context, so whatever serializer that Gson instance has
        // for the address type builds the nested object; this is AddressSerializer if it is
        // registered.
        object.add("address", context.serialize(complaint.getAddress()));
        object.add("created_at", context.serialize(complaint.getCreatedAt(), Date.class));
        object.add("updated_at", context.serialize(complaint.getUpdatedAt(), Date.class));


        return object;
    }

}
