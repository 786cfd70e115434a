/*
 * Checks how SyncSerialisation writes and reads the revision format used by sync. When written,
 * the changesets go inside the revision as a string. When read, each changeset maps a resource
 * name to a JSON string whose data array lists records. Null entries in that array are skipped.
 * Missing top-level keys give an empty list or null. Malformed input throws, and the exception
 * type depends on what is wrong.
 */
package com.torlavio.noiseapp.libraries.Synchronisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torlavio.noiseapp.models.Changeset;
import com.torlavio.noiseapp.models.Status;
import com.torlavio.noiseapp.models.Syncable;

import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The org.json classes used here come from the Android framework, which the Robolectric runner
 * provides.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSerialisationTest {

    private final SyncSerialisation serialisation = new SyncSerialisation();

    @Test
    public void writesTheRevisionWithChangesetsNestedAsAString() {
        // No syncables give an empty JSON array.
        String changesets = serialisation.serialiseChangesets(new Syncable[0]);
        assertEquals("[]", changesets);
        // The changesets are written as a quoted string, not as an array.
        assertEquals("{\"max_revision\":3,\"changesets\":\"[]\"}", serialisation.serialiseRevision(3, changesets).toString());
    }

    @Test
    public void readsEachResourcesDataSkippingNulls() {
        // The statuses value holds three data entries: a status marked for deletion, a null and a
        // status with only an id.
        String json = "{\"max_revision\":7,\"changesets\":[{\"statuses\":"
                + "\"{\\\"data\\\":[{\\\"id\\\":2,\\\"name\\\":\\\"Closed\\\",\\\"syncAction\\\":\\\"delete\\\"},null,{\\\"id\\\":3}]}\"}]}";
        List<Changeset> changesets = serialisation.deserialiseChangesets(json);

        // Three entries minus the null gives 2 changesets.
        assertEquals(2, changesets.size());
        // The resource name statuses maps to the Status model.
        assertEquals(Status.class, changesets.get(0).getModelType());
        assertEquals("delete", changesets.get(0).getSyncAction());
        // A record without syncAction gives a null action.
        assertNull(changesets.get(1).getSyncAction());
        // The changeset's raw data turns into the model type found above.
        Status status = (Status) serialisation.mapToObject(changesets.get(0).getData(), changesets.get(0).getModelType());
        assertEquals(2, status.getId());
        assertEquals("Closed", status.getName());
        // The revision number comes from max_revision.
        assertEquals(Integer.valueOf(7), serialisation.deserialiseChangesetRevision(json));
    }

    @Test
    public void missingKeysGiveNothing() {
        // With no changesets key the list is empty rather than null.
        assertTrue(serialisation.deserialiseChangesets("{}").isEmpty());
        assertNull(serialisation.deserialiseChangesetRevision("{}"));
    }

    @Test
    public void malformedAnswersThrow() {
        // Text that is not JSON fails to parse.
        assertThrows(JSONException.class, () -> serialisation.deserialiseChangesets("not json"));
        // A max_revision that is not a number throws instead of giving null.
        assertThrows(JSONException.class, () -> serialisation.deserialiseChangesetRevision("{\"max_revision\":\"many\"}"));
        // An inner string without a data array throws.
        assertThrows(JSONException.class, () -> serialisation.deserialiseChangesets("{\"changesets\":[{\"statuses\":\"{}\"}]}"));
        // A resource value that is not a string fails its cast.
        assertThrows(ClassCastException.class, () -> serialisation.deserialiseChangesets("{\"changesets\":[{\"statuses\":1}]}"));
        // A changeset object with no resource key gives nothing to read and throws.
        assertThrows(NoSuchElementException.class, () -> serialisation.deserialiseChangesets("{\"changesets\":[{}]}"));
    }
}
