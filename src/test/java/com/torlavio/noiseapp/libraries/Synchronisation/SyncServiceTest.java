/*
 * Runs whole sync rounds between the app and the in-process back end: the first sync after login,
 * complaints filed offline, recording uploads, changes made by the provider, and a back end that
 * is down. The loading view animates without end, so frames are paused and move only as waitFor
 * advances the clock. Services the app starts are read from the shadow application's
 * started-service queue. nextService and uploadsStarted drain that queue to find the intents of
 * one kind. Back-end state lives in store and is read or changed under its lock where another
 * thread may be using it.
 */
package com.torlavio.noiseapp.libraries.Synchronisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Location;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Revision;
import com.torlavio.noiseapp.models.ServiceProvider;
import com.torlavio.noiseapp.models.Source;
import com.torlavio.noiseapp.models.Status;
import com.torlavio.noiseapp.models.User;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

public class SyncServiceTest extends AppTestCase {

    /** The loading view animates without end, so frames run only as waitFor moves the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void firstSyncAfterLoginStoresTheServersData() {
        // Logging in starts a sync, which the list waits for.
        logIn(PROVIDER_USER);
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        TextView begin = list.findViewById(R.id.textViewBegin);
        // Before the sync the list shows the wait text.
        assertEquals(context.getString(R.string.PLEASE_WAIT), begin.getText().toString());

        // Runs the sync service the app started, found by its intent.
        runSync(nextService(SyncService.class));

        Realm realm = Realm.getDefaultInstance();
        // Revisions taken from the server are removed once applied.
        assertEquals(0, realm.where(Revision.class).findAll().size());
        // The local revision catches up with the back end's.
        assertEquals(store.revision, new SyncStatus(context).getCurrentRevision());
        assertEquals(store.statuses.size(), realm.where(Status.class).findAll().size());
        assertEquals(store.sources.size(), realm.where(Source.class).findAll().size());
        assertEquals(store.locations.size(), realm.where(Location.class).findAll().size());
        assertEquals("Riverside Borough Council", realm.where(ServiceProvider.class).findFirst().getName());
        assertNotNull(realm.where(User.class).equalTo("email", PROVIDER_USER).findFirst());
        // Once synced, the list asks the user to begin.
        assertEquals(context.getString(R.string.TAP_BEGIN), begin.getText().toString());
    }

    @Test
    public void workFiledOfflineGoesUpOnTheNextSync() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        // The complaint is filed while offline, so it exists only locally.
        setOnline(false);
        Recording filed = fileComplaint();
        setOnline(true);

        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // The list row's icon marks the local complaint as not yet sent.
        assertEquals("unsynced", listIcon(list));
        // Opening the list started a sync; this runs that one.
        runSync(nextService(SyncService.class));

        Store.Complaint sent = store.complaints.get(0);
        assertEquals(1, store.complaints.size());
        // The back end keeps the object ids made on the device: the recording's parent id is its
        // complaint's object id.
        assertEquals(filed.getParentId(), sent.objectId);
        assertEquals(filed.getObjectId(), sent.recordings.get(0).objectId);
        Realm realm = Realm.getDefaultInstance();
        List<Complaint> complaints = realm.where(Complaint.class).findAll();
        assertEquals(1, complaints.size());
        // The local complaint takes the id the back end gave it.
        assertEquals(sent.id, complaints.get(0).getId());
        Recording recording = realm.where(Recording.class).findFirst();
        // The upload updates the recording in place instead of adding a second one.
        assertEquals(1, realm.where(Recording.class).findAll().size());
        assertEquals(sent.recordings.get(0).id, recording.getId());
        assertEquals(filed.getFileName(), recording.getAudioFilename());
        // The local audio file is deleted once uploaded.
        assertFalse(new File(filed.getFilePath()).exists());
        assertEquals(filed.getFileName(), sent.recordings.get(0).audioName);
        // The same list shows the complaint as sent after the sync.
        assertEquals("synced", listIcon(list));
    }

    @Test
    public void eachRecordingGoesUpOnce() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        fileComplaint();
        // The app takes recordings made in the same second for one, so the next comes later.
        Thread.sleep(1000);
        fileComplaint();
        // Clears earlier broadcasts so the finish broadcast awaited below comes from this sync.
        shadowOf(app()).clearBroadcastIntents();
        Robolectric.buildService(SyncService.class, new Intent(context, SyncService.class)).create().startCommand(0, 1);
        List<Intent> uploads = new ArrayList<>();
        // Each of the two recordings gets its own upload service.
        waitFor(() -> uploadsStarted(uploads) == 2);

        // The first upload ends while the second is still to go.
        Robolectric.buildService(UploadService.class, uploads.get(0)).create().startCommand(0, 1);
        // One recording with an audio file name means the first upload has been recorded while the
        // second is still waiting.
        waitFor(() -> Realm.getDefaultInstance().where(Recording.class).isNotNull("audioFilename").findAll().size() == 1);
        Robolectric.buildService(UploadService.class, uploads.get(1)).create().startCommand(0, 1);
        // The sync finishes only after the second upload.
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> SyncService.SYNC_FINISHED.equals(i.getAction())));
        // No upload started after the two, so the first recording was not sent again while the
        // second was waiting.
        assertEquals(2, uploadsStarted(uploads));
    }

    @Test
    public void anUploadKeepsItsServiceUntilAnsweredAndAlwaysAnswers() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        Recording filed = fileComplaint();
        // The second sync sends the complaint, which gives the recording its server id.
        runSync();
        Recording synced = Realm.getDefaultInstance().where(Recording.class).findFirst();
        int id = synced.getId();
        // The recording is removed here while its audio goes up again.
        RealmHelper.delete(context, synced);
        File audio = new File(filed.getFilePath());
        // Rewrites the audio with 2 bytes, so the server copy reaching length 2 shows that this
        // upload arrived.
        Files.write(audio.toPath(), new byte[]{4, 5});
        // Holds the result code the receiver is given.
        int[] answer = new int[1];
        Intent intent = new Intent(context, UploadService.class).putExtra(UploadService.RECORDING_ID_KEY, id)
                .putExtra(UploadService.RECORDING_NAME_KEY, filed.getFileName())
                .putExtra(UploadService.RECORDING_FILE_KEY, audio.getPath())
                .putExtra(UploadService.RESULT_RECEIVER_KEY, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answer[0] = resultCode;
                    }
                });

        UploadService upload = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
        // The upload runs off the main thread, so this polls in real time for up to 10 seconds and
        // fails if the audio never arrives.
        for (long end = System.currentTimeMillis() + 10000; serverAudioLength() != 2; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        Thread.sleep(100);
        // Start id 0 means the service has not stopped itself yet.
        assertEquals(0, shadowOf(upload).getStopSelfId());
        // The service answers 1 and then stops with its own start id, 1.
        waitFor(() -> answer[0] == 1 && shadowOf(upload).getStopSelfId() == 1);
        // The audio file is deleted even though its recording row was removed.
        assertFalse(audio.exists());
    }

    @Test
    public void aFailedUploadEndsTheSync() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        // A recording the back end does not know: its upload is refused.
        File audio = new File(context.getFilesDir(), "lost.m4a");
        Files.write(audio.toPath(), new byte[]{1});
        Recording unknown = new Recording(audio.getName(), audio.getPath(), "complaint");
        // Id 999 is one the back end has no record of.
        unknown.setId(999);
        RealmHelper.update(context, unknown);

        runSync();
        // A refused upload keeps the local audio file.
        assertTrue(audio.exists());
        // The failed upload ends the sync and clears the syncing flag.
        assertFalse(new SyncStatus(context).isSyncing());
    }

    @Test
    public void providersChangesArriveOnTheNextSync() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        fileComplaint();
        runSync();
        // The server id of the complaint the second sync sent.
        int complaintId = store.complaints.get(0).id;
        // Status 2 arrives under the local status name checked below, with this text as the
        // provider's comment.
        store.changeStatus(complaintId, 2, "Looking into it");
        store.postProviderMessage(complaintId, "We will visit on Monday");

        runSync();

        Complaint complaint = Realm.getDefaultInstance().where(Complaint.class).equalTo("id", complaintId).findFirst();
        assertEquals("Under Investigation", complaint.getStatus().getName());
        // The provider's comment arrives on the complaint's first log.
        assertEquals("Looking into it", complaint.getLogs().get(0).getProviderComment());
        assertEquals("We will visit on Monday", complaint.getMessages().get(0).getText());
    }

    @Test
    public void failedSyncLeavesLocalDataAndRunsAgain() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        fileComplaint();
        int revision = new SyncStatus(context).getCurrentRevision();
        // With the back end stopped, the sync cannot reach it.
        backend.stop();

        runSync();

        Realm realm = Realm.getDefaultInstance();
        // The complaint keeps id 0 because no server id came back.
        assertEquals(0, realm.where(Complaint.class).findFirst().getId());
        // Nothing partial is left in the revision store.
        assertEquals(0, realm.where(Revision.class).findAll().size());
        assertEquals(revision, new SyncStatus(context).getCurrentRevision());
        // The failed sync still clears the syncing flag.
        assertFalse(new SyncStatus(context).isSyncing());

        // Restarts the back end so the next round can send the complaint.
        backend.start(8089);
        runSync();
        // The retry gives the complaint a server id.
        assertNotEquals(0, realm.where(Complaint.class).findFirst().getId());
    }

    /** Adds the upload services the app started since the last call; gives how many in all. */
    private int uploadsStarted(List<Intent> uploads) {
        // Drains the started-service queue; services of other kinds are dropped, and the uploads
        // found are added to the caller's list.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(UploadService.class.getName())) uploads.add(intent);
        }
        return uploads.size();
    }

    private int serverAudioLength() {
        // The upload writes this audio on another thread, so it is read under the store's lock.
        synchronized (store) {
            byte[] audio = store.complaints.get(0).recordings.get(0).audio;
            // Audio stays null until an upload arrives, which counts as length 0.
            return audio == null ? 0 : audio.length;
        }
    }

    private String listIcon(ComplaintsListActivity list) {
        ViewGroup content = list.findViewById(R.id.content);
        ListView rows = null;
        // The content view holds other children too, so the list is found by type.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof HeaderListView) rows = ((HeaderListView) content.getChildAt(i)).getListView();
        }
        // Builds the view for adapter position 1 and reads its image.
        ImageView image = rows.getAdapter().getView(1, null, rows).findViewById(R.id.image);
        // Gives the icon drawable's resource entry name, such as "synced" or "unsynced".
        return context.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private Application app() {
        // The application whose shadow records started services and broadcasts.
        return RuntimeEnvironment.getApplication();
    }

    /** The intent of the next service the app started of this kind. */
    private Intent nextService(Class<?> service) {
        Intent[] found = new Intent[1];
        // Lets main-looper work due within 100 ms run before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> {
            // Drains the whole queue and keeps the last matching intent; other kinds are dropped.
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(service.getName())) found[0] = intent;
            }
            // waitFor keeps calling this until a matching intent has turned up.
            return found[0] != null;
        });
        return found[0];
    }
}
