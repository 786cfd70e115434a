/*
 * Converts a Source to a JSON object holding its name, identifiers, parent id, sync fields, both
 * icon fields and timestamps.
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.models.Source;

import java.lang.reflect.Type;
import java.util.Date;

public class SourceSerializer implements JsonSerializer<Source>
{
    @Override
    public JsonElement serialize(Source source, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        object.addProperty("name", source.getName());
        object.addProperty("id", source.getId());
        object.addProperty("objectId", source.getObjectId());
        object.addProperty("resource", source.getResource());
        object.addProperty("syncAction", source.getSyncAction());
        object.addProperty("parentId", source.getParentId());
        // The icon URL and the icon value go out under separate keys. Like "parentId", these keys
        // are camelCase while the timestamp keys are snake_case; the output depends only on these
        // literal spellings, not on the getter names.
        object.addProperty("iconUrl", source.getIconUrl());
        object.addProperty("icon", source.getIcon());
        object.add("created_at", context.serialize(source.getCreatedAt (), Date.class));
        object.add("updated_at", context.serialize(source.getUpdatedAt
                (), Date.class));

        return object;
    }
}
