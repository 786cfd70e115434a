/*
 * Declares realmGet$ and realmSet$ accessor pairs for the licence record model. Unlike the other
 * models here, it has no resource or syncAction fields.
 */
package io.realm;

import java.util.Date;

public interface com_torlavio_noiseapp_models_LicenceRecordRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public Integer realmGet$userId();
    public void realmSet$userId(Integer value);
    /**
     * Each of the three agreement fields is a Date and may hold null.
     */
    public Date realmGet$termsAgreed();
    public void realmSet$termsAgreed(Date value);
    public Date realmGet$eulaSigned();
    public void realmSet$eulaSigned(Date value);
    public Date realmGet$reasonableUseSigned();
    public void realmSet$reasonableUseSigned(Date value);
}
