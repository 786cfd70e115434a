/*
 * Stand-in for the class Realm's annotation processor generates for Source: managed copies of Source
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_SourceRealmProxy extends com.torlavio.noiseapp.models.Source {
}
