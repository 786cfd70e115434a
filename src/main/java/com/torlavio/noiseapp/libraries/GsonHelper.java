/*
 * Builds one Gson instance that serializes the app's Realm-managed model objects and dates with
 * custom adapters. Realm hands out generated proxy subclasses rather than the model classes, so
 * each model adapter is keyed on a proxy class looked up by name at runtime. If any of those
 * lookups fails, the constructor swallows the exception and getGson returns null. Fields declared
 * on RealmObject itself are left out of every output.
 */
package com.torlavio.noiseapp.libraries;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torlavio.noiseapp.serializer.AddressSerializer;
import com.torlavio.noiseapp.serializer.ComplaintSerializer;
import com.torlavio.noiseapp.serializer.LocationSerializer;
import com.torlavio.noiseapp.serializer.MessageSerializer;
import com.torlavio.noiseapp.serializer.RecordingSerializer;
import com.torlavio.noiseapp.serializer.SourceSerializer;
import com.torlavio.noiseapp.serializer.StatusSerializer;

import io.realm.RealmObject;

import java.util.Date;

public class GsonHelper {

    private Gson gson;

    public GsonHelper(){
        try{
            this.setGson();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setGson() throws ClassNotFoundException {
        // Class.forName runs in order and the first missing proxy class aborts the whole chain, so
        // in that case no adapter at all is registered and create is never reached.
        gson = new GsonBuilder()
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_ComplaintRealmProxy"), new ComplaintSerializer())
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_RecordingRealmProxy"), new RecordingSerializer())
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_LocationRealmProxy"), new LocationSerializer())
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_StatusRealmProxy"), new StatusSerializer())
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_AddressRealmProxy"), new AddressSerializer())
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_SourceRealmProxy"), new SourceSerializer())
                .registerTypeAdapter(Class.forName("io.realm.com_torlavio_noiseapp_models_MessageRealmProxy"), new MessageSerializer())
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Only fields whose declaring class is exactly RealmObject are skipped;
                        // fields the models declare themselves are kept.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    /**
     * Returns the instance built in the constructor, or null when that setup threw
     * ClassNotFoundException.
     */
    public Gson getGson(){
        return this.gson;
    }
}
