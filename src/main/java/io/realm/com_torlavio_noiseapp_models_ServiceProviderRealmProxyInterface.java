/*
 * Declares the realmGet$/realmSet$ accessor pairs that a Realm proxy implements for the
 * ServiceProvider model, so reads and writes of its fields go through the database. Each field
 * listed has one getter and one setter with matching types.
 */
package io.realm;

import com.torlavio.noiseapp.models.Source;

import java.util.Date;

public interface com_torlavio_noiseapp_models_ServiceProviderRealmProxyInterface {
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
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$logo();
    public void realmSet$logo(String value);
    public String realmGet$telephone();
    public void realmSet$telephone(String value);
    /**
     * dailyMaxRecordings is a boxed Integer, unlike the primitive id, so it can hold null while id
     * cannot.
     */
    public Integer realmGet$dailyMaxRecordings();
    public void realmSet$dailyMaxRecordings(Integer value);
    /**
     * sources is a to-many link: the getter returns a RealmList of Source objects rather than a
     * single reference.
     */
    public RealmList<Source> realmGet$sources();
    public void realmSet$sources(RealmList<Source> value);
}
