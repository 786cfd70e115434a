/*
 * Stand-in for the class Realm's annotation processor generates for Complaint: managed copies of Complaint
 * are of this class, and GsonHelper registers a serializer for it by name.
 */
package io.realm;

public class com_torlavio_noiseapp_models_ComplaintRealmProxy extends com.torlavio.noiseapp.models.Complaint {
}
