/*
 * Declares the realmGet$/realmSet$ accessor pairs through which a Realm proxy reads and writes the
 * Source model's fields. It has the same id, timestamp, syncAction, objectId and resource
 * accessors as the other model interfaces here, then adds parentId, name, icon, iconUrl and
 * providerSource.
 */
package io.realm;

import com.torlavio.noiseapp.models.ServiceProviderSource;

import java.util.Date;

public interface com_torlavio_noiseapp_models_SourceRealmProxyInterface {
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
    public Integer realmGet$parentId();
    public void realmSet$parentId(Integer value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$iconUrl();
    public void realmSet$iconUrl(String value);
    /**
     * providerSource is a to-one link to a single ServiceProviderSource object, not a scalar
     * column.
     */
    public ServiceProviderSource realmGet$providerSource();
    public void realmSet$providerSource(ServiceProviderSource value);
}
