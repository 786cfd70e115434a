package com.torlavio.noiseapp.libraries.Synchronisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.activities.complaints.create.ConfirmationActivity;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.ComplaintManager;
import com.torlavio.noiseapp.models.Location;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Revision;
import com.torlavio.noiseapp.models.ServiceProvider;
import com.torlavio.noiseapp.models.Source;
import com.torlavio.noiseapp.models.Status;
import com.torlavio.noiseapp.models.User;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class SyncServiceTest extends AppTestCase {

    @Before
    public void pauseFrames() {
        // The loading view's animation would otherwise run frame after frame without end.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void firstSyncAfterLoginStoresTheServersData() {
        logIn(PROVIDER_USER);
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        TextView begin = list.findViewById(R.id.textViewBegin);
        assertEquals(context.getString(R.string.PLEASE_WAIT), begin.getText().toString());

        runSync(nextService(SyncService.class));

        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Revision.class).findAll().size());
        assertEquals(store.revision, new SyncStatus(context).getCurrentRevision());
        assertEquals(store.statuses.size(), realm.where(Status.class).findAll().size());
        assertEquals(store.sources.size(), realm.where(Source.class).findAll().size());
        assertEquals(store.locations.size(), realm.where(Location.class).findAll().size());
        assertEquals("Riverside Borough Council", realm.where(ServiceProvider.class).findFirst().getName());
        assertNotNull(realm.where(User.class).equalTo("email", PROVIDER_USER).findFirst());
        assertEquals(context.getString(R.string.TAP_BEGIN), begin.getText().toString());
    }

    @Test
    public void workFiledOfflineGoesUpOnTheNextSync() throws Exception {
        logIn(PROVIDER_USER);
        runSync(new Intent(context, SyncService.class));
        setOnline(false);
        Recording filed = fileComplaint();
        setOnline(true);

        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        assertEquals("unsynced", listIcon(list));
        runSync(nextService(SyncService.class));

        Store.Complaint sent = store.complaints.get(0);
        assertEquals(1, store.complaints.size());
        assertEquals(filed.getParentId(), sent.objectId);
        assertEquals(filed.getObjectId(), sent.recordings.get(0).objectId);
        Realm realm = Realm.getDefaultInstance();
        List<Complaint> complaints = realm.where(Complaint.class).findAll();
        assertEquals(1, complaints.size());
        assertEquals(sent.id, complaints.get(0).getId());
        Recording recording = realm.where(Recording.class).findFirst();
        assertEquals(1, realm.where(Recording.class).findAll().size());
        assertEquals(sent.recordings.get(0).id, recording.getId());
        assertEquals(filed.getFileName(), recording.getAudioFilename());
        assertFalse(new File(filed.getFilePath()).exists());
        assertEquals(filed.getFileName(), sent.recordings.get(0).audioName);
        assertEquals("synced", listIcon(list));
    }

    @Test
    public void providersChangesArriveOnTheNextSync() throws Exception {
        logIn(PROVIDER_USER);
        runSync(new Intent(context, SyncService.class));
        fileComplaint();
        runSync(new Intent(context, SyncService.class));
        int complaintId = store.complaints.get(0).id;
        store.changeStatus(complaintId, 2, "Looking into it");
        store.postProviderMessage(complaintId, "We will visit on Monday");

        runSync(new Intent(context, SyncService.class));

        Complaint complaint = Realm.getDefaultInstance().where(Complaint.class).equalTo("id", complaintId).findFirst();
        assertEquals("Under Investigation", complaint.getStatus().getName());
        assertEquals("Looking into it", complaint.getLogs().get(0).getProviderComment());
        assertEquals("We will visit on Monday", complaint.getMessages().get(0).getText());
    }

    @Test
    public void failedSyncLeavesLocalDataAndRunsAgain() throws Exception {
        logIn(PROVIDER_USER);
        runSync(new Intent(context, SyncService.class));
        fileComplaint();
        int revision = new SyncStatus(context).getCurrentRevision();
        backend.stop();

        runSync(new Intent(context, SyncService.class));

        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Complaint.class).findFirst().getId());
        assertEquals(0, realm.where(Revision.class).findAll().size());
        assertEquals(revision, new SyncStatus(context).getCurrentRevision());
        assertFalse(new SyncStatus(context).isSyncing());

        backend.start(8089);
        runSync(new Intent(context, SyncService.class));
        assertNotEquals(0, realm.where(Complaint.class).findFirst().getId());
    }

    /** Files a complaint with one recording through ConfirmationActivity, with its audio file. */
    private Recording fileComplaint() throws Exception {
        Complaint complaint = new Complaint();
        complaint.setRecordings(new RealmList<>());
        complaint.setUser(Auth.getCurrentUser(context));
        File audio = new File(context.getFilesDir(), "noise.m4a");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        Recording recording = new Recording(audio.getName(), audio.getPath(), complaint.getObjectId());
        ComplaintManager manager = new ComplaintManager(complaint, recording, new Address("4 Elm Row", "Riverside", "RV1 4DD"), true);
        Realm realm = Realm.getDefaultInstance();
        manager.setSourceId(realm.where(Source.class).findFirst().getId());
        manager.setLocationId(realm.where(Location.class).findFirst().getId());
        Intent intent = new Intent(context, ConfirmationActivity.class)
                .putExtra("ComplaintManager", new GsonHelper().getGson().toJson(manager, ComplaintManager.class));
        Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get().onSendBtnTap(null);
        return recording;
    }

    private String listIcon(ComplaintsListActivity list) {
        ViewGroup content = list.findViewById(R.id.content);
        ListView rows = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof HeaderListView) rows = ((HeaderListView) content.getChildAt(i)).getListView();
        }
        ImageView image = rows.getAdapter().getView(1, null, rows).findViewById(R.id.image);
        return context.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent of the next service the app started of this kind. */
    private Intent nextService(Class<?> service) {
        Intent[] found = new Intent[1];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(service.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the sync service as the system would, and the upload service each time it starts it. */
    private void runSync(Intent intent) {
        shadowOf(app()).clearBroadcastIntents();
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        waitFor(() -> {
            // Frames run as time passes; each lifts the barrier a pending layout puts on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(UploadService.class.getName())) {
                    Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
                }
            }
            return shadowOf(app()).getBroadcastIntents().stream()
                    .anyMatch(i -> SyncService.SYNC_FINISHED.equals(i.getAction()));
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
