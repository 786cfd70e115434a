/*
 * Converts a Status to JSON with its name, id, objectId, resource and sync action, plus created
 * and updated times serialized as Date through the Gson context.
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.models.Status;

import java.lang.reflect.Type;
import java.util.Date;

public class StatusSerializer implements JsonSerializer<Status>
{
    @Override
    public JsonElement serialize(Status status, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        // A getter that returns null appears as JSON null under its key rather than being left
        // out, because addProperty stores null as JsonNull.
        object.addProperty("name", status.getName());
        object.addProperty("id", status.getId());
        object.addProperty("objectId", status.getObjectId());
        object.addProperty("resource", status.getResource());
        object.addProperty("syncAction", status.getSyncAction());
        object.add("created_at", context.serialize(status.getCreatedAt (), Date.class));
        object.add("updated_at", context.serialize(status.getUpdatedAt
                (), Date.class));

        return object;
    }
}
