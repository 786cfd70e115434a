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
import com.torlavio.noiseapp.backend.Store;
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
import java.time.Duration;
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
        runSync();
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
        runSync();
        fileComplaint();
        runSync();
        int complaintId = store.complaints.get(0).id;
        store.changeStatus(complaintId, 2, "Looking into it");
        store.postProviderMessage(complaintId, "We will visit on Monday");

        runSync();

        Complaint complaint = Realm.getDefaultInstance().where(Complaint.class).equalTo("id", complaintId).findFirst();
        assertEquals("Under Investigation", complaint.getStatus().getName());
        assertEquals("Looking into it", complaint.getLogs().get(0).getProviderComment());
        assertEquals("We will visit on Monday", complaint.getMessages().get(0).getText());
    }

    @Test
    public void failedSyncLeavesLocalDataAndRunsAgain() throws Exception {
        logIn(PROVIDER_USER);
        runSync();
        fileComplaint();
        int revision = new SyncStatus(context).getCurrentRevision();
        backend.stop();

        runSync();

        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Complaint.class).findFirst().getId());
        assertEquals(0, realm.where(Revision.class).findAll().size());
        assertEquals(revision, new SyncStatus(context).getCurrentRevision());
        assertFalse(new SyncStatus(context).isSyncing());

        backend.start(8089);
        runSync();
        assertNotEquals(0, realm.where(Complaint.class).findFirst().getId());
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
}
