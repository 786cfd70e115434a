/*
 * Checks how getMergedObject reconciles an object received from the server with the row already
 * stored in the default Realm. The tests cover which stored identity and fields the received
 * object takes on, and which of its own values win. Each test starts from an empty store.
 */
package com.torlavio.noiseapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/** How objects from the server are reconciled with the stored ones (getMergedObject). */
public class MergedObjectTest {

    private final Realm realm = Realm.getDefaultInstance();

    @Before
    public void emptyStore() {
        realm.executeTransaction(r -> r.deleteAll());
    }

    @Test
    public void aRecordingTakesTheStoredRowsIdentityAndFile() {
        Recording local = new Recording("a.m4a", "/files/a.m4a", "complaint");
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(local));

        // Not yet numbered locally: the server copy is matched by its identical creation time.
        Recording fromServer = new Recording();
        fromServer.setId(7);
        fromServer.setCreatedAt(local.getCreatedAt());
        // The call changes fromServer itself: the stored row's object id and its local file path
        // are copied onto it.
        fromServer.getMergedObject(null);
        assertEquals(local.getObjectId(), fromServer.getObjectId());
        assertEquals("/files/a.m4a", fromServer.getFilePath());

        // Once numbered, the server id finds the row even with another creation time.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(fromServer));
        Recording again = new Recording();
        again.setId(7);
        again.getMergedObject(null);
        assertEquals(local.getObjectId(), again.getObjectId());
        assertEquals("a.m4a", again.getFileName());
    }

    @Test
    public void aComplaintKeepsStoredRelationsItWasNotSent() {
        Complaint stored = new Complaint();
        stored.setId(3);
        stored.setAddress(new Address("1 Mill Street", "Riverside", "RV1 1AA"));
        stored.setRecordings(new RealmList<>(new Recording()));
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(stored));

        Complaint fromServer = new Complaint();
        fromServer.setId(3);
        fromServer.setRecordings(new RealmList<>());
        // The stored address survives because the server copy carries none. The empty recordings
        // list it did send replaces the stored one.
        fromServer.getMergedObject(null);
        assertEquals(stored.getObjectId(), fromServer.getObjectId());
        assertEquals("1 Mill Street", fromServer.getAddress().getAddress1());
        assertTrue(fromServer.getRecordings().isEmpty());
    }

    @Test
    public void aSourceKeepsItsProviderLinkWhenSentWithoutOne() {
        ServiceProviderSource link = new ServiceProviderSource();
        link.setId(1001);
        link.setEnabled(true);
        Source stored = new Source(1, new Date(), "Music", null, null, null);
        stored.setProviderSource(link);
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(stored));

        // The merged object is the return value. The stored provider link, which is enabled, is
        // kept because the server copy has none.
        Source fromServer = new Source(1, new Date(), "Music", null, null, null).getMergedObject(null);
        assertEquals(stored.getObjectId(), fromServer.getObjectId());
        assertTrue(fromServer.getProviderSource().getEnabled());
    }
}
