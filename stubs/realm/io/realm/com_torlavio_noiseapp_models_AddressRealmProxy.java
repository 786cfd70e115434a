/*
 * Stand-in for the class Realm's annotation processor generates for Address: managed copies of Address
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_AddressRealmProxy extends com.torlavio.noiseapp.models.Address {
}
