/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of the address model.
 * These cover the shared identity, timestamp and sync fields, the postal lines, and a coordinate
 * pair with a gps flag.
 */
package io.realm;

import java.util.Date;

public interface com_torlavio_noiseapp_models_AddressRealmProxyInterface {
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
    public String realmGet$address1();
    public void realmSet$address1(String value);
    public String realmGet$address2();
    public void realmSet$address2(String value);
    public String realmGet$postcode();
    public void realmSet$postcode(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    /**
     * parentId is stored as a String, not as a numeric id.
     */
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    /**
     * lat, lng and gps are primitives, so they cannot hold null, unlike the String fields above.
     */
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
    public boolean realmGet$gps();
    public void realmSet$gps(boolean value);
}
