/*
 * Declares a realmGet$ and realmSet$ pair for each stored field of the activity notification
 * model, and Realm reads and writes the values through these pairs.
 */
package io.realm;

import java.util.Date;

public interface com_torlavio_noiseapp_models_ActivityNotificationRealmProxyInterface {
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
     * noiseComplaintId and userId are boxed Integers, so they can hold null, unlike the primitive
     * id and read.
     */
    public Integer realmGet$noiseComplaintId();
    public void realmSet$noiseComplaintId(Integer value);
    public Integer realmGet$userId();
    public void realmSet$userId(Integer value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public boolean realmGet$read();
    public void realmSet$read(boolean value);
}
