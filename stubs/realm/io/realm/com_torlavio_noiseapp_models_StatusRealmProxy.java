/*
 * Stand-in for the class Realm's annotation processor generates for Status: managed copies of Status
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_StatusRealmProxy extends com.torlavio.noiseapp.models.Status {
}
