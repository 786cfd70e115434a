package com.torlavio.noiseapp.libraries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads dates in the server's format ("yyyy-MM-dd HH:mm:ss" in the configured time zone).
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new DateFormatter().parseUTC(json.getAsString());
    }
}
