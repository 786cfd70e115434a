/*
 * Builds the JSON for a Recording. It holds the identifiers and sync fields, position and GPS
 * accuracy, and the complaint, location and source ids. The online flag, duration, intensity,
 * comment and timestamps follow. Keys are written literally, and several differ from their
 * getters, such as getIntensity to "noise_intensity" and getOnline to "is_online".
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.models.Recording;

import java.lang.reflect.Type;
import java.util.Date;

public class RecordingSerializer implements JsonSerializer<Recording>
{
    @Override
    public JsonElement serialize(Recording recording, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        object.addProperty("id", recording.getId());
        object.addProperty("objectId", recording.getObjectId());
        object.addProperty("resource", recording.getResource());
        object.addProperty("syncAction", recording.getSyncAction());
        object.addProperty("lat", recording.getLat());
        object.addProperty("lng", recording.getLng());
        object.addProperty("noise_complaint_id", recording.getNoiseComplaintId());
        object.addProperty("noise_complaint_location_id", recording.getNoiseComplaintLocationId());
        object.addProperty("noise_complaint_source_id", recording.getNoiseComplaintSourceId());
        object.addProperty("gps_accuracy", recording.getGpsAccuracy());
        object.addProperty("is_online", recording.getOnline());
        object.addProperty("duration", recording.getDuration());
        object.addProperty("parentId", recording.getParentId());
        object.addProperty("noise_intensity", recording.getIntensity());
        object.addProperty("comment", recording.getComment());
        object.add("created_at", context.serialize(recording.getCreatedAt (), Date.class));
        object.add("updated_at", context.serialize(recording.getUpdatedAt
                (), Date.class));

        // Server time is optional. When present, it is serialized as a Date through the context.
        // When absent, the key is still added with a JSON null, so the object carries
        // "server_time" in both cases.
        if(recording.getServerTime()!=null){
            object.add("server_time", context.serialize(recording.getServerTime(),Date.class));
        }else{
            object.add("server_time",null);
        }


        return object;
    }
}
