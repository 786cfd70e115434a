/*
 * Represents a user record that Realm stores and Gson reads and writes through the serialized key
 * names, and that is reconciled with the local database before saving. Both constructors give a
 * new instance a random objectId, the current time for creation and update, and the resource name
 * "users"; the email constructor also stores the credentials. Initials and full name are derived
 * only when the last name is set, and Realm does not store them. getMergedObject looks up the
 * stored user with the same id, adopts its objectId and fills in related objects that the incoming
 * copy lacks.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class User extends RealmObject implements Syncable,Serializable {

    /**
     * Primary key that getMergedObject uses to find the stored copy; a stored record whose id is 0
     * does not pass its objectId on.
     */
    @SerializedName("id")
    @PrimaryKey
    @Index
    private int id;

    /**
     * Client-generated UUID string set by each constructor; getMergedObject replaces it with the
     * stored record's value when a matching record exists.
     */
    @SerializedName("objectId")
    private String objectId;

    @SerializedName("first_name")
    @Required
    private String firstName;

    @SerializedName("last_name")
    @Required
    private String lastName;

    @SerializedName("email")
    @Required
    private String email;

    @SerializedName("telephone")
    private String telephone;

    @SerializedName("password")
    private String password;

    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    @Required
    @SerializedName("created_at")
    private Date createdAt;

    /**
     * Marked ignored, so Realm does not store this field or full name; they hold only what this
     * instance was given through setLastName or the setters.
     */
    @Ignore
    private String initials = null;

    @Ignore
    private String fullName = null;

    @Ignore
    private User mergedObject;

    @SerializedName("plan")
    private Plan plan;

    @SerializedName("licence_records")
    private LicenceRecord licenceRecords;

    @SerializedName("address")
    private Address address;

    @SerializedName("provider")
    private ServiceProvider serviceProvider;

    @SerializedName("payment_transaction")
    private PaymentTransaction paymentTransaction;

    @SerializedName("resource")
    private String resource;

    @SerializedName("syncAction")
    private String syncAction;

    /**
     * Sets the defaults for a new local user: a random objectId, both timestamps at the current
     * time and the resource "users". It then stores the email and password exactly as passed.
     */
    public User(String email,String password){
        this.objectId = UUID.randomUUID().toString();
        this.createdAt = new Date(System.currentTimeMillis());
        this.updatedAt = new Date(System.currentTimeMillis());
        this.resource = "users";

        this.email = email;
        this.password = password;

    }

    /**
     * No-argument form with the same defaults, which Realm and Gson use to create instances;
     * values read from JSON or the database then overwrite these defaults.
     */
    public User(){
        this.objectId = UUID.randomUUID().toString();
        this.createdAt = new Date(System.currentTimeMillis());
        this.updatedAt = new Date(System.currentTimeMillis());
        this.resource = "users";
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName(){return fullName;}

    public String getLastName() {
        return lastName;
    }

    public ServiceProvider getServiceProvider(){
        return this.serviceProvider;
    }

    public Plan getPlan() {
        return plan;
    }

    public String getInitials(){
        return initials;
    }

    public  Address getAddress(){return  address;}

    public void setAddress (Address address){this.address = address;}


    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * firstName must be set first, and both names must be non-empty. substring(0, 1) throws on an
     * empty string, and a null name throws NullPointerException. For example, "Ada" and "Lovelace"
     * give the initials "AL" and the full name "Ada Lovelace".
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;

        //update initials and full name
        this.initials = this.getFirstName().substring(0, 1) + this.getLastName().substring(0, 1);
        this.fullName = this.getFirstName() +" "+this.getLastName();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSyncAction(){
        return syncAction;
    }

    public void setSyncAction(String syncAction){
        this.syncAction = syncAction;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }


    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }


    public void setLicenceRecords (LicenceRecord licenceRecords){
        this.licenceRecords = licenceRecords;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }


    public String getPassword() {
        return password;
    }

    public PaymentTransaction getPaymentTransaction() {
        return paymentTransaction;
    }

    public LicenceRecord getLicenceRecords() {
        return licenceRecords;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServiceProvider(ServiceProvider serviceProvider){
        this.serviceProvider = serviceProvider;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPaymentTransaction(PaymentTransaction paymentTransaction) {
        this.paymentTransaction = paymentTransaction;
    }


    /**
     * Resolves this incoming copy against the stored user with the same id. For example, an
     * incoming id 42 with a random objectId, matched to a stored id 42 with objectId "abc", ends
     * up with "abc". For the address, service provider, plan and payment transaction, a non-null
     * incoming value is merged through its own getMergedObject; otherwise the stored value is
     * kept, so a relation absent from the payload does not erase the local one. Licence records
     * stay as received. Returns this instance, not the stored one.
     */
    @Override
    public User getMergedObject(Context context) {
        //look up the local copy by id
        Realm realm = Realm.getDefaultInstance();
        User localObject = realm.where(User.class).equalTo("id",this.getId()).findFirst();
        if(localObject!=null && localObject.getId() != 0) {
            this.setObjectId(localObject.getObjectId());
        }

        if(this.address != null){
            this.setAddress(this.address.getMergedObject(context));
        }else if(localObject != null && localObject.getAddress() != null){
            this.setAddress(localObject.getAddress());
        }

        if(this.serviceProvider!=null){
            this.setServiceProvider(this.serviceProvider.getMergedObject(context));
        }else if(localObject!=null && localObject.getServiceProvider()!=null){
            this.setServiceProvider(localObject.getServiceProvider());
        }

        if(this.plan != null){
            this.setPlan(this.plan.getMergedObject(context));
        }else if(localObject != null && localObject.getPlan()!=null){
            this.setPlan(localObject.getPlan());
        }

        if (this.paymentTransaction != null) {
            this.setPaymentTransaction(this.paymentTransaction.getMergedObject(context));
        }else if (localObject != null && localObject.getPaymentTransaction() != null) {
            this.setPaymentTransaction(localObject.getPaymentTransaction());
        }

        // Releases the Realm instance opened for the lookup.
        realm.close();

        return this;
    }


}
