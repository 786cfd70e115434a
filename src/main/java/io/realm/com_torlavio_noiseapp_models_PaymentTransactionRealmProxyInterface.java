/*
 * Declares realmGet$ and realmSet$ accessor pairs for the payment transaction model, which adds a
 * user id and two report counts to the shared identity, timestamp and sync fields.
 */
package io.realm;

import java.util.Date;

public interface com_torlavio_noiseapp_models_PaymentTransactionRealmProxyInterface {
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
     * userId, maxReports and usedReports are primitive ints and cannot be null, unlike the Integer
     * userId in the notification and licence record models.
     */
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public int realmGet$maxReports();
    public void realmSet$maxReports(int value);
    public int realmGet$usedReports();
    public void realmSet$usedReports(int value);
}
