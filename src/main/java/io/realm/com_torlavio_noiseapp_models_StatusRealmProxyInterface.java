/*
 * Declares the accessor pairs for the Status model: the same id, createdAt, updatedAt, syncAction,
 * objectId and resource fields found in the other model interfaces here, plus a single name
 * string. Only id is a primitive; the rest accept null.
 */
package io.realm;

import java.util.Date;

public interface com_torlavio_noiseapp_models_StatusRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public String realmGet$syncAction();
    public void realmSet$syncAction(String value);
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$resource();
    public void realmSet$resource(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
