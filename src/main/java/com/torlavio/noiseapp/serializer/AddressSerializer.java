/*
 * Turns an Address into a JSON object with explicit, fixed key names, so the output follows these
 * literal keys rather than the field names. Most values are copied through getters. The two
 * timestamps go through the Gson context as Date, so the date handling configured on that Gson
 * instance applies.
 */
package com.torlavio.noiseapp.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.torlavio.noiseapp.models.Address;

import java.lang.reflect.Type;
import java.util.Date;

public class AddressSerializer implements JsonSerializer<Address>
{
    @Override
    public JsonElement serialize(Address address, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        // A getter that returns null yields a JSON null under its key rather than dropping the
        // key, since addProperty stores null as JsonNull.
        object.addProperty("id", address.getId());
        object.addProperty("objectId", address.getObjectId());
        object.addProperty("address_1", address.getAddress1());
        object.addProperty("address_2", address.getAddress2());
        object.addProperty("city", address.getCity());
        object.addProperty("post_code", address.getPostcode());
        object.addProperty("lat", address.getLat());
        object.addProperty("lng", address.getLng());
        object.addProperty("gps", address.getGps());
        object.addProperty("parentId", address.getParentId());
        object.addProperty("resource", address.getResource());
        object.addProperty("syncAction", address.getSyncAction());
        object.add("created_at", context.serialize(address.getCreatedAt (), Date.class));
        object.add("updated_at", context.serialize(address.getUpdatedAt
                (), Date.class));
        
        return object;
    }
}
