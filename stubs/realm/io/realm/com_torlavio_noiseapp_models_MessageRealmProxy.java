/*
 * Stand-in for the class Realm's annotation processor generates for Message: managed copies of Message
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_MessageRealmProxy extends com.torlavio.noiseapp.models.Message {
}
