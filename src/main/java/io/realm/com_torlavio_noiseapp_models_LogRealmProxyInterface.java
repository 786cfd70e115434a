/*
 * Declares realmGet$ and realmSet$ accessor pairs for the log model, which adds a provider comment
 * and a status to the shared identity, timestamp and sync fields.
 */
package io.realm;

import com.torlavio.noiseapp.models.Status;

import java.util.Date;

public interface com_torlavio_noiseapp_models_LogRealmProxyInterface {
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
    public String realmGet$providerComment();
    public void realmSet$providerComment(String value);
    /**
     * status links to a single Status object rather than holding a plain value.
     */
    public Status realmGet$status();
    public void realmSet$status(Status value);
}
