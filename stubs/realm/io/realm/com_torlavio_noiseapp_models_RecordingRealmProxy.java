/*
 * Stand-in for the class Realm's annotation processor generates for Recording: managed copies of Recording
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_RecordingRealmProxy extends com.torlavio.noiseapp.models.Recording {
}
