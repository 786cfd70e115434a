/*
 * Converts a Message to JSON. The text goes under the key "message", followed by the complaint id
 * it belongs to, the public read flag and the sending user nested as a JSON tree, with
 * identifiers, sync fields and timestamps alongside.
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.models.Message;

import java.lang.reflect.Type;
import java.util.Date;

public class MessageSerializer implements JsonSerializer<Message>
{
    @Override
    public JsonElement serialize(Message message, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // A new GsonHelper is built on each call. Its Gson, not the passed context, serializes the
        // user below, so the nested user follows that helper's configuration rather than the one
        // driving this serializer.
        GsonHelper gsonHelper = new GsonHelper();


        object.addProperty("id", message.getId());
        object.addProperty("objectId", message.getObjectId());
        object.addProperty("resource", message.getResource());
        object.addProperty("syncAction", message.getSyncAction());

        object.addProperty("message", message.getText());
        object.addProperty("noise_complaint_id", message.getNoiseComplaintId());
        object.addProperty("read_by_public", message.getReadByPublic());
        object.add("sent_by_user",gsonHelper.getGson().toJsonTree(message.getUser()));
        object.add("created_at", context.serialize(message.getCreatedAt (), Date.class));
        object.add("updated_at", context.serialize(message.getUpdatedAt
                (), Date.class));
        return object;
    }
}
