/*
 * Checks that SyncStatus keeps its syncing flag, current revision and list of objects syncing
 * separately for each signed-in user, and that it keeps nothing while no one is signed in.
 */
package com.torlavio.noiseapp.libraries.Synchronisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.libraries.Repositories.RevisionRepository;
import com.torlavio.noiseapp.models.Revision;

import java.util.List;

import org.junit.Test;

public class SyncStatusTest extends AppTestCase {

    @Test
    public void keepsTheStateOfEachSignedInUser() {
        logIn(PROVIDER_USER);
        SyncStatus status = new SyncStatus(context);
        status.start();
        status.setCurrentRevision(12);
        assertTrue(status.isSyncing());
        assertFalse(status.isClientOutdated());
        // Once a revision is stored, the same status object reports the client as outdated, with
        // no call on it in between.
        new RevisionRepository().create(new Revision("{}"));
        assertTrue(status.isClientOutdated());
        status.appendObjectsSyncing(List.of("a"));
        // Appending keeps repeats, so "a" shows up twice in the list.
        status.appendObjectsSyncing(List.of("a", "b"));
        assertEquals(List.of("a", "a", "b"), status.getObjectsSyncing());

        // After a switch of user, the same object shows the new user's empty state.
        logIn(DIARY_USER);
        assertFalse(status.isSyncing());
        assertEquals(0, status.getCurrentRevision());
        assertEquals(List.of(), status.getObjectsSyncing());

        // Logging the first user back in brings back that user's revision 12.
        logIn(PROVIDER_USER);
        assertEquals(12, status.getCurrentRevision());
        status.stop();
        assertFalse(status.isSyncing());
    }

    @Test
    public void storesNothingWithNoUser() {
        // With no one signed in, start and setCurrentRevision leave nothing to read back.
        SyncStatus status = new SyncStatus(context);
        status.start();
        status.setCurrentRevision(5);
        assertFalse(status.isSyncing());
        assertEquals(0, status.getCurrentRevision());
    }
}
