/*
 * Converts a Location to a JSON object holding its name, identifiers, resource, sync action and
 * two timestamps.
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.models.Location;

import java.lang.reflect.Type;
import java.util.Date;

public class LocationSerializer implements JsonSerializer<Location>
{
    @Override
    public JsonElement serialize(Location location, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        object.addProperty("name", location.getName());
        object.addProperty("id", location.getId());
        object.addProperty("objectId", location.getObjectId());
        object.addProperty("resource", location.getResource());
        object.addProperty("syncAction", location.getSyncAction());
        // Passing Date.class makes the context apply the Gson instance's date handling, so the
        // timestamp format is set wherever that Gson is built, not here.
        object.add("created_at", context.serialize(location.getCreatedAt (), Date.class));
        object.add("updated_at", context.serialize(location.getUpdatedAt
                (), Date.class));

        return object;
    }
}
