/*
 * Stores a postal address as a Realm record keyed by a random UUID objectId, with an optional
 * server id and Gson names for the sync JSON. Each constructor stamps objectId, created and
 * updated times and resource "addresses", sets the given fields, then builds the one-line
 * formatted text, which Realm does not store and no setter recomputes. getMergedObject swaps in
 * the objectId of a stored address with the same nonzero id, so a received copy is saved over that
 * record. getAsPojo builds a new unmanaged Address holding a copy of every persisted field.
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

/**
 * Used for storing addresses locally using Realm.
 */
public class Address
    extends RealmObject
    implements Syncable, Serializable{

    /**
     * Primary key; replacing it in getMergedObject is what makes a save land on an existing record
     * instead of adding one.
     */
    @Index
    @PrimaryKey
    @SerializedName("objectId")
    @Required
    private String objectId;

    /**
     * Server id; 0 when never assigned, as with the constructors that take no id.
     */
    @SerializedName("id")
    private int id;

    /**
     * Your primary address line.
     */
    @SerializedName("address_1")
    private String address1;

    /**
     * Your secondary address line.
     */
    @SerializedName("address_2")
    private String address2;

    /**
     * Set by no constructor; getAsPojo carries it over to the copy.
     */
    @SerializedName("parentId")
    private String parentId;

    /**
     * Your city.
     */
    @SerializedName("city")
    private String city;

    /**
     * Your postcode.
     */
    @SerializedName("post_code")
    private String postcode;

    /**
     * Latitude for this address, if setup.
     */
    @SerializedName("lat")
    private double lat;

    /**
     * Longitude for this address, if setup.
     */
    @SerializedName("lng")
    private double lng;

    /**
     * Determines if the latitude and longitude have been set from GPS.
     */
    @SerializedName("gps")
    private boolean gps;

    // Synchronization

    @Required
    @SerializedName("created_at")
    private Date createdAt;

    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * Every constructor sets this to "addresses"; only setResource can change it.
     */
    @Required
    @SerializedName("resource")
    private String resource;

    @SerializedName("syncAction")
    private String syncAction;

    /**
     * Ignored by Realm, so it holds only the text a constructor built from the values it had at
     * that point.
     */
    @Ignore
    private String formatted;

    @Ignore
    private Address mergedObject;

    @Ignore
    private Complaint asPojo;

    /**
     * Blank constructor for Realm.
     */
    public Address() {
        setObjectId(UUID.randomUUID().toString());
        setCreatedAt(new Date(System.currentTimeMillis()));
        setUpdatedAt(new Date(System.currentTimeMillis()));
        setResource("addresses");
        // Runs before any address field is set, so the text is built from the unset values.
        this.formatted = this.getAddress1() + ", " +
                (this.getAddress2() != "" ? (this.getAddress2() + ", ") : "") +
                this.getCity() + ", " + this.getPostcode();
    }

    /** Constructor.
     *
     * @param id
     * @param address1
     * @param address2
     * @param city
     * @param postcode
     */
    public Address(Integer id, String address1, String address2, String city, String postcode) {
        setObjectId(UUID.randomUUID().toString());
        setCreatedAt(new Date(System.currentTimeMillis()));
        setUpdatedAt(new Date(System.currentTimeMillis()));
        setResource("addresses");
        // Unboxes id, so a null id throws NullPointerException here.
        this.setId(id);
        this.setAddress1(address1);
        this.setAddress2(address2);
        this.setCity(city);
        this.setPostcode(postcode);
        // Example: "1 High St", "Flat 2", "Leeds", "LS1 1AA" gives "1 High St, Flat 2, Leeds, LS1
        // 1AA"; a null or empty address2 drops that part, giving "1 High St, Leeds, LS1 1AA".
        this.formatted = this.getAddress1() + ", " +
                (this.getAddress2() != null && !this.getAddress2().isEmpty() ? (this.getAddress2() + ", ") : "") +
                this.getCity() + ", " + this.getPostcode();
    }

    /** Constructor.
     *
     * @param address1
     * @param city
     * @param postcode
     */
    public Address(String address1, String city, String postcode){
        setObjectId(UUID.randomUUID().toString());
        setCreatedAt(new Date(System.currentTimeMillis()));
        setUpdatedAt(new Date(System.currentTimeMillis()));
        setResource("addresses");
        // address2 is never set here, so formatted always has three parts; id stays 0, so
        // getMergedObject never adopts a stored objectId for this address.
        this.setAddress1(address1);
        this.setCity(city);
        this.setPostcode(postcode);
        this.formatted = this.getAddress1() + ", " +
                (this.getAddress2() != null && !this.getAddress2().isEmpty() ? (this.getAddress2() + ", ") : "") +
                this.getCity() + ", " + this.getPostcode();
    }

    /** Constructor.
     *
     * @param address1
     * @param address2
     * @param city
     * @param postcode
     * @param lat
     * @param lng
     * @param gps
     */
    public Address(String address1, String address2, String city, String postcode, double lat,
                   double lng, boolean gps) {
        setObjectId(UUID.randomUUID().toString());
        setCreatedAt(new Date(System.currentTimeMillis()));
        setUpdatedAt(new Date(System.currentTimeMillis()));
        setResource("addresses");
        this.setAddress1(address1);
        this.setAddress2(address2);
        this.setCity(city);
        this.setPostcode(postcode);
        // Coordinates are stored as given; the other constructors leave lat and lng at 0.0 and gps
        // false.
        this.setLat(lat);
        this.setLng(lng);
        this.setGps(gps);
        this.formatted = this.getAddress1() + ", " +
                (this.getAddress2() != null && !this.getAddress2().isEmpty() ? (this.getAddress2() + ", ") : "") +
                this.getCity() + ", " + this.getPostcode();
    }

    public int getId() {
        return this.id;
    }

    public String getAddress1() {
        return this.address1;
    }

    public String getAddress2() {
        return this.address2;
    }

    public String getPostcode() {
        return this.postcode;
    }

    public String getCity() {
        return this.city;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public boolean getGps() {
        return this.gps;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setResource() {
        this.resource = getResource();
    }

    public String getFormatted() {
        return this.formatted;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public String getSyncAction() {
        return this.syncAction;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getResource() {
        return this.resource;
    }

    public void setSyncAction(String action) {
        this.syncAction = action;
    }

    @Override
    public Address getMergedObject(Context context) {

        Realm realm = Realm.getDefaultInstance();

        // Matches on the server id rather than the objectId key, because a received copy carries
        // the fresh random objectId its constructor made.
        Address existingObject = realm
                .where(Address.class)
                .equalTo("id", this.getId())
                .findFirst();

        if (existingObject != null) {
            // Skips id 0, so addresses without a server id keep their own objectId and are saved
            // as new records. Example: incoming id 7 meeting a stored address with objectId "abc"
            // is given objectId "abc".
            if (existingObject.getId() != 0) {
                this.setObjectId(existingObject.getObjectId());
            }
        }

        // Closing here is fine because only the String objectId was read out of the managed
        // object.
        realm.close();

        return this;

    }

    public Address getAsPojo() {
        // The blank constructor's random objectId and timestamps are overwritten by the copies
        // below; formatted is not copied and keeps the text that constructor built.
        Address newAddress = new Address();
        newAddress.setId(this.getId());
        newAddress.setObjectId(this.getObjectId());
        newAddress.setCreatedAt(this.getCreatedAt());
        newAddress.setUpdatedAt(this.getUpdatedAt());
        newAddress.setSyncAction(this.getSyncAction());
        newAddress.setResource(this.getResource());
        newAddress.setAddress1(this.getAddress1());
        newAddress.setAddress2(this.getAddress2());
        newAddress.setCity(this.getCity());
        newAddress.setPostcode(this.getPostcode());
        newAddress.setLat(this.getLat());
        newAddress.setLng(this.getLng());
        newAddress.setGps(this.getGps());
        newAddress.setParentId(this.getParentId());
        // The copy is a new object separate from Realm, holding its own field values.
        return newAddress;
    }

}
