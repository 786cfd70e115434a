/*
 * Declares realmGet$ and realmSet$ accessor pairs for the complaint model. Beyond the shared
 * identity, timestamp and sync fields, its fields are links to other models rather than plain
 * values.
 */
package io.realm;

import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Log;
import com.torlavio.noiseapp.models.Message;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Status;
import com.torlavio.noiseapp.models.User;

import java.util.Date;

public interface com_torlavio_noiseapp_models_ComplaintRealmProxyInterface {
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
    /**
     * recordings, logs and messages are RealmList to-many links, and each can hold any number of
     * Recording, Log or Message objects.
     */
    public RealmList<Recording> realmGet$recordings();
    public void realmSet$recordings(RealmList<Recording> value);
    public RealmList<Log> realmGet$logs();
    public void realmSet$logs(RealmList<Log> value);
    public RealmList<Message> realmGet$messages();
    public void realmSet$messages(RealmList<Message> value);
    /**
     * address, user and status are single-object links, each to one Address, User or Status.
     */
    public Address realmGet$address();
    public void realmSet$address(Address value);
    public User realmGet$user();
    public void realmSet$user(User value);
    public Status realmGet$status();
    public void realmSet$status(Status value);
}
