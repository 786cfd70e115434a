/*
 * Realm model for one audio recording of a noise complaint, also mapped by Gson to the server's
 * JSON keys. Every constructor first sets a fresh UUID as objectId, the current time as both
 * timestamps, the resource name "recordings", intensity 5 and duration 0, and only then applies
 * its own arguments. The setters for source and location also copy the related object's id into a
 * plain int field. getMergedObject reconciles an incoming instance with rows already in the
 * default Realm by taking over their objectId and file fields, so the result lines up with the
 * stored record.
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

public class Recording extends RealmObject implements Syncable, Serializable {

    /**
     * Blank recording with only the defaults set; the caller fills in the rest through setters.
     */
    public Recording () {
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("recordings");
        // Default intensity
        this.setIntensity(5);
        this.setDuration(0);
    }

    /**
     * The defaults run first, then createdAt, intensity and duration are overwritten by the
     * arguments. Location and source are assigned directly rather than through their setters, so
     * the complaint source and location ids stay 0 here. Passing null for id, intensity or
     * duration throws NullPointerException when the value is unboxed.
     */
    public Recording (Integer id, Date createdAt, Location location, Source source, String comment, Integer intensity, Integer duration, String filePath, double gpsAccuracy) {
        // new Object
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("recordings");
        // Default intensity
        this.setIntensity(5);
        this.setDuration(0);
        this.setId(id);
        this.setCreatedAt(createdAt);
        this.location = location;
        this.source = source;
        this.setComment(comment);
        this.setIntensity(intensity);
        this.setDuration(duration);
        this.setGpsAccuracy(gpsAccuracy);
    }

    /**
     * Recording for an audio file on the device; parentObjectId is kept as the owning record's
     * objectId, not as its server id.
     */
    public Recording (String fileName, String filePath, String parentObjectId) {
        // new Object but set parentId so we know which noise complaint
        this.setObjectId(UUID.randomUUID().toString());
        this.setCreatedAt(new Date(System.currentTimeMillis()));
        this.setUpdatedAt(new Date(System.currentTimeMillis()));
        this.setResource("recordings");
        // Default intensity
        this.setIntensity(5);
        this.setDuration(0);

        this.setFileName(fileName);
        this.setFilePath(filePath);
        this.setParentId(parentObjectId);
    }

    /**
     * Keeps noiseComplaintSourceId in step with the object, so a source should be set through
     * here; a null source throws NullPointerException.
     */
    public void setSource (Source source) {
        this.source = source;
        setNoiseComplaintSourceId(source.getId());
    }

    /**
     * Same pairing as setSource, for noiseComplaintLocationId; a null location throws
     * NullPointerException.
     */
    public void setLocation (Location location) {
        this.location = location;
        setNoiseComplaintLocationId(location.getId());
    }

    public void setComment (String comment) {
        this.comment = comment;
    }

    public void setDuration (int seconds) {
        this.duration = seconds;
    }

    public int getDuration () {
        return this.duration;
    }

    public String getFileName () { return this.fileName; }

    public String getFilePath () { return this.filePath; }

    public int getIntensity () { return this.intensity; }

    public String getComment () { return this.comment; }

    public Source getSource () { return this.source; }

    public Location getLocation () { return this.location; }

    /**
     * Local primary key: a random UUID from the constructor, unless getMergedObject replaces it
     * with a stored row's key.
     */
    @PrimaryKey
    @Index
    @Required
    @SerializedName("objectId")
    private String objectId;

    /**
     * Server id; it stays 0 until the server assigns one, and a stored 0 is treated as no id when
     * merging.
     */
    @SerializedName("id")
    private int id;

    @Ignore
    private Recording mergedObject;

    @Required
    @SerializedName("created_at")
    private Date createdAt;


    @Required
    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("server_time")
    private Date serverTime;

    // Source of noise complaint
    @SerializedName("source")
    private Source source;

    // Coordinates
    @SerializedName("location")
    private Location location;

    // Longitude
    @SerializedName("lng")
    private double lng;

    // Latitude
    @SerializedName("lat")
    private double lat;

    @SerializedName("comment")
    private String comment;

    @SerializedName("duration")
    private int duration;

    /**
     * Defaults to 5 in every constructor.
     */
    @SerializedName("noise_intensity")
    private int intensity;

    @SerializedName("gps_accuracy")
    private double gpsAccuracy;

    /**
     * Server ids of the related complaint, source and location; the source and location ids are
     * filled in by their setters.
     */
    @SerializedName("noise_complaint_id")
    private int noiseComplaintId;

    @SerializedName("noise_complaint_source_id")
    private int noiseComplaintSourceId;

    @SerializedName("noise_complaint_location_id")
    private int noiseComplaintLocationId;

    @SerializedName("resource")
    private String resource;

    @SerializedName("syncAction")
    private String syncAction;

    /**
     * Boxed, so it is null when the JSON has no is_online; getOnline and isOnline return the same
     * value.
     */
    @SerializedName("is_online")
    private Boolean isOnline;

    @SerializedName("parentId")
    private String parentId;

    @SerializedName("audio_filename")
    private String audioFilename;

    @SerializedName("audio_filename_stream")
    private String audioFilenameStream;

    private String fileName;

    private String filePath;

    @Override
    public String getSyncAction() {
        return syncAction;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getGpsAccuracy() {
        return gpsAccuracy;
    }

    public int getNoiseComplaintId() {
        return noiseComplaintId;
    }

    @Override
    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setCreatedAt(Date createDate) {
        this.createdAt = createDate;
    }

    public void setUpdatedAt(Date updateDate) {
        this.updatedAt = updateDate;
    }


    @Override
    public Date getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public String getResource() {
        return this.resource;
    }

    public Boolean getOnline() {
        return this.isOnline;
    }

    @Override
    public Date getUpdatedAt () {
        return this.updatedAt;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getObjectId() {
        return this.objectId;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setGpsAccuracy(double gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public void setNoiseComplaintId(int noiseComplaintId) {
        this.noiseComplaintId = noiseComplaintId;
    }

    /**
     * Mutates and returns this instance rather than a copy. It runs lookups in a fixed order, and
     * later steps overwrite earlier ones, so a match on createdAt decides the final objectId and
     * file fields whenever it finds a row.
     */
    @Override
    public Recording getMergedObject(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // Look up a stored record with the same server id
        Recording existingRecording = realm
                .where(Recording.class)
                .equalTo("id", this.getId())
                .findFirst();

        // If we have a stored record, take over its objectId
        if (existingRecording != null && existingRecording.getId() != 0) {
            // A stored row with id 0 is skipped, so a row with no server id is never matched this
            // way. Example: incoming id 42 and a stored row with id 42 and objectId "abc" leave
            // this instance keyed "abc".
            this.setObjectId(existingRecording.getObjectId());
        }

        // Merge location with its stored copy
        if (this.getLocation() != null) {
            // The instance's own location wins and is replaced by its merged version; the stored
            // row's location is used only when this one has none. setLocation also refreshes the
            // location id.
            this.setLocation(this.getLocation().getMergedObject(context));

        } else if (existingRecording != null && existingRecording.getLocation() != null) {
            this.setLocation(existingRecording.getLocation());
        }

        // Same rule for source: the instance's own value is merged, otherwise the stored one is
        // taken.
        if (this.getSource() != null) {
            this.setSource(this.getSource().getMergedObject(context));

        } else if (existingRecording != null && existingRecording.getSource() != null) {
            this.setSource(existingRecording.getSource());
        }


        // Uses the objectId as it stands after the id match, so a row found here is the same
        // record; its file name, path and complaint id replace the incoming ones, even when those
        // are already set.
        Recording storedRecording = realm.where(Recording.class).equalTo("objectId", this.getObjectId()).findFirst();
        if (storedRecording != null) {
            this.setFileName(storedRecording.getFileName());
            this.setFilePath(storedRecording.getFilePath());
            this.setNoiseComplaintId(storedRecording.getNoiseComplaintId());
        }

        // Merge if a copy is present with different object id
        Recording recordCreatedAt = realm.where(Recording.class).equalTo("createdAt", this.getCreatedAt()).isNotNull("filePath").findFirst();
        // Example: a stored recording created at time T, with a file path and objectId "local-1",
        // meets an incoming copy with the same createdAt but a fresh UUID; the copy takes
        // "local-1" and that file path. Rows without a filePath are not matched.
        if (recordCreatedAt != null) {
            this.setObjectId(recordCreatedAt.getObjectId());
            this.setFileName(recordCreatedAt.getFileName());
            this.setFilePath(recordCreatedAt.getFilePath());
            this.setNoiseComplaintId(recordCreatedAt.getNoiseComplaintId());
        }

        // Each call opens and closes its own default Realm instance.
        realm.close();
        return this;
    }

    public int getNoiseComplaintSourceId() {
        return noiseComplaintSourceId;
    }

    public void setNoiseComplaintSourceId(int noiseComplaintSourceId) {
        this.noiseComplaintSourceId = noiseComplaintSourceId;
    }

    public int getNoiseComplaintLocationId() {
        return noiseComplaintLocationId;
    }

    public void setNoiseComplaintLocationId(int noiseComplaintLocationId) {
        this.noiseComplaintLocationId = noiseComplaintLocationId;
    }

    public String getAudioFilename() {
        return audioFilename;
    }

    public void setAudioFilename(String audioFilename) {
        this.audioFilename = audioFilename;
    }

    public String getAudioFilenameStream() {
        return audioFilenameStream;
    }

    public void setAudioFilenameStream(String audioFilenameStream) {
        this.audioFilenameStream = audioFilenameStream;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public Boolean isOnline() {
        return isOnline;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }
}
