/*
 * Declares the realmGet$/realmSet$ pairs a Realm proxy implements for the User model. It covers
 * the id, timestamp, sync and resource fields shared with the other model interfaces here, then
 * the user's name, contact and password strings. After those come links to other models. Realm
 * reads and writes each field through these methods rather than through plain Java fields.
 */
package io.realm;

import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.LicenceRecord;
import com.torlavio.noiseapp.models.PaymentTransaction;
import com.torlavio.noiseapp.models.Plan;
import com.torlavio.noiseapp.models.ServiceProvider;

import java.util.Date;

public interface com_torlavio_noiseapp_models_UserRealmProxyInterface {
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
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$telephone();
    public void realmSet$telephone(String value);
    /**
     * address, plan and serviceProvider each link to one object of another model rather than
     * storing its fields inline, and the getter returns null when no link is set.
     */
    public Address realmGet$address();
    public void realmSet$address(Address value);
    public Plan realmGet$plan();
    public void realmSet$plan(Plan value);
    public ServiceProvider realmGet$serviceProvider();
    public void realmSet$serviceProvider(ServiceProvider value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public PaymentTransaction realmGet$paymentTransaction();
    public void realmSet$paymentTransaction(PaymentTransaction value);
    /**
     * licenceRecords has a plural name but is typed as one LicenceRecord, not a RealmList, so it
     * links to at most one record.
     */
    public LicenceRecord realmGet$licenceRecords();
    public void realmSet$licenceRecords(LicenceRecord value);
}
