/*
 * Declares realmGet$ and realmSet$ accessor pairs for the plan model, which has the same fields as
 * the location model: the shared identity, timestamp and sync fields plus a name.
 */
package io.realm;

import java.util.Date;

public interface com_torlavio_noiseapp_models_PlanRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public String realmGet$resource();
    public void realmSet$resource(String value);
    public String realmGet$syncAction();
    public void realmSet$syncAction(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
