/*
 * Declares getter and setter pairs for the ServiceProviderSource model's id, parentId, isEnabled
 * and sourceId; only id is primitive, so the other three can be null.
 */
package io.realm;

public interface com_torlavio_noiseapp_models_ServiceProviderSourceRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Integer realmGet$parentId();
    public void realmSet$parentId(Integer value);
    public Boolean realmGet$isEnabled();
    public void realmSet$isEnabled(Boolean value);
    public Integer realmGet$sourceId();
    public void realmSet$sourceId(Integer value);
}
