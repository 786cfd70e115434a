/*
 * Declares realmGet$ and realmSet$ accessor pairs for every stored field of the recording model,
 * and Realm reads and writes the values through these pairs. Besides the shared identity,
 * timestamp and sync fields, the model carries an intensity, coordinates with a gps accuracy, file
 * names, a duration, and links to one Location and one Source.
 */
package io.realm;

import com.torlavio.noiseapp.models.Location;
import com.torlavio.noiseapp.models.Source;

import java.util.Date;

public interface com_torlavio_noiseapp_models_RecordingRealmProxyInterface {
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
    public int realmGet$intensity();
    public void realmSet$intensity(int value);
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
    public String realmGet$filePath();
    public void realmSet$filePath(String value);
    public String realmGet$fileName();
    public void realmSet$fileName(String value);
    public Date realmGet$serverTime();
    public void realmSet$serverTime(Date value);
    /**
     * noiseComplaintId is a primitive int here, so it cannot be null, whereas the Integer form in
     * the notification and message models can.
     */
    public int realmGet$noiseComplaintId();
    public void realmSet$noiseComplaintId(int value);
    /**
     * location and source are object links, while noiseComplaintLocationId and
     * noiseComplaintSourceId further down are plain ints stored separately.
     */
    public Location realmGet$location();
    public void realmSet$location(Location value);
    public Source realmGet$source();
    public void realmSet$source(Source value);
    public String realmGet$comment();
    public void realmSet$comment(String value);
    public double realmGet$gpsAccuracy();
    public void realmSet$gpsAccuracy(double value);
    /**
     * isOnline is the only boxed Boolean in this model and may be null.
     */
    public Boolean realmGet$isOnline();
    public void realmSet$isOnline(Boolean value);
    public int realmGet$duration();
    public void realmSet$duration(int value);
    public String realmGet$audioFilename();
    public void realmSet$audioFilename(String value);
    public String realmGet$audioFilenameStream();
    public void realmSet$audioFilenameStream(String value);
    public int realmGet$noiseComplaintLocationId();
    public void realmSet$noiseComplaintLocationId(int value);
    public int realmGet$noiseComplaintSourceId();
    public void realmSet$noiseComplaintSourceId(int value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
}
