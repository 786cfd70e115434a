/*
 * Unit tests of RealmHelper.isSynced that run without the app's test base. A complaint with id 4
 * and one recording counts as synced only once that recording has an audio file name, and stops
 * counting when its id goes back to 0. An Address counts as synced once it has a nonzero id.
 */
package com.torlavio.noiseapp.libraries.Database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;

import io.realm.RealmList;

import org.junit.Test;

public class RealmHelperTest {

    @Test
    public void aComplaintIsSyncedOnceNumberedWithEveryRecordingUploaded() {
        Recording recording = new Recording();
        Complaint complaint = new Complaint();
        complaint.setRecordings(new RealmList<>(recording));
        complaint.setId(4);
        assertFalse(RealmHelper.isSynced(complaint));
        recording.setAudioFilename("a.m4a");
        assertTrue(RealmHelper.isSynced(complaint));
        // With the recording uploaded, an id of 0 alone makes the complaint unsynced again.
        complaint.setId(0);
        assertFalse(RealmHelper.isSynced(complaint));
    }

    @Test
    public void otherObjectsAreSyncedOnceNumbered() {
        Address address = new Address();
        assertFalse(RealmHelper.isSynced(address));
        // Any nonzero id is enough for an address; 2 is used here.
        address.setId(2);
        assertTrue(RealmHelper.isSynced(address));
    }
}
