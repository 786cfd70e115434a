/*
 * Declares realmGet$ and realmSet$ accessor pairs for the message model, which holds text, a User
 * link and a read flag beside the shared identity, timestamp and sync fields.
 */
package io.realm;

import com.torlavio.noiseapp.models.User;

import java.util.Date;

public interface com_torlavio_noiseapp_models_MessageRealmProxyInterface {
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
    /**
     * noiseComplaintId is a boxed Integer, so it can be null.
     */
    public Integer realmGet$noiseComplaintId();
    public void realmSet$noiseComplaintId(Integer value);
    public User realmGet$user();
    public void realmSet$user(User value);
    public String realmGet$text();
    public void realmSet$text(String value);
    /**
     * readByPublic is a boxed Boolean, so it has three states: true, false or null.
     */
    public Boolean realmGet$readByPublic();
    public void realmSet$readByPublic(Boolean value);
}
