/*
 * Stand-in for the class Realm's annotation processor generates for Location: managed copies of Location
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_LocationRealmProxy extends com.torlavio.noiseapp.models.Location {
}
