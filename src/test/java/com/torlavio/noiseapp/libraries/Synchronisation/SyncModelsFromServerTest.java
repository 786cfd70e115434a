/*
 * Feeds revisions into local storage as the server would, then runs SyncModelsFromServer to apply
 * them. apply() builds a revision holding complaint 5, together with its recording, log and
 * message, under the given sync action. It stores the revision and runs the sync. The tests cover
 * an update followed by a delete, and a change that arrives while no user is logged in.
 */
package com.torlavio.noiseapp.libraries.Synchronisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.libraries.Repositories.RevisionRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Log;
import com.torlavio.noiseapp.models.Message;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Revision;

import io.realm.Realm;

import org.junit.Test;

public class SyncModelsFromServerTest extends AppTestCase {

    @Test
    public void deleteRemovesTheStoredComplaint() {
        logIn(PROVIDER_USER);
        // The update stores complaint 5 along with its nested records.
        apply(8, "update");
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(Complaint.class).equalTo("id", 5).findAll().size());
        // The nested log was stored with the complaint.
        assertEquals(1, realm.where(Log.class).findAll().size());

        // A later revision with the same complaint marked for deletion.
        apply(9, "delete");

        assertNull(realm.where(Complaint.class).equalTo("id", 5).findFirst());
        // Its recordings, logs and messages go with it.
        assertEquals(0, realm.where(Recording.class).findAll().size() + realm.where(Log.class).findAll().size()
                + realm.where(Message.class).findAll().size());
        // The current revision takes the delete's max_revision.
        assertEquals(9, new SyncStatus(context).getCurrentRevision());
        // An applied revision is removed from local storage.
        assertEquals(0, realm.where(Revision.class).findAll().size());
    }

    @Test
    public void withNoUserTheChangeIsDropped() {
        // No one is logged in here.
        apply(8, "update");

        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Complaint.class).findAll().size());
        // The dropped revision is still removed, so it is not applied later.
        assertEquals(0, realm.where(Revision.class).findAll().size());
    }

    /** Stores a revision from the server holding complaint 5 with this action, then syncs it in. */
    private void apply(int maxRevision, String syncAction) {
        JsonObject changeset = new JsonObject();
        // The resource's value is itself a JSON string holding the data array, not a nested
        // object.
        changeset.addProperty("complaints", "{\"data\":[{\"id\":5,\"objectId\":\"complaint-5\",\"syncAction\":\"" + syncAction
                + "\",\"noise_recordings\":[{\"id\":6,\"objectId\":\"recording-6\"}],"
                + "\"noise_complaint_logs\":[{\"id\":7,\"objectId\":\"log-7\"}],"
                + "\"noise_complaint_messages\":[{\"id\":8,\"objectId\":\"message-8\"}]}]}");
        // The changeset object prints as JSON, so the revision's changesets become a one-element
        // array.
        String revision = "{\"max_revision\":" + maxRevision + ",\"changesets\":[" + changeset + "]}";

        RevisionRepository revisions = new RevisionRepository();
        revisions.create(new Revision(revision));
        // The repository is closed before the sync reads the stored revision.
        revisions.close();
        // The sync reads revisions from local storage, not from the network.
        new SyncModelsFromServer(context).sync();
    }
}
