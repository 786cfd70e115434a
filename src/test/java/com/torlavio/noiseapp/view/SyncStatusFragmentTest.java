package com.torlavio.noiseapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.activities.complaints.create.ConfirmationActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStatus;
import com.torlavio.noiseapp.libraries.Synchronisation.UploadService;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.ComplaintManager;
import com.torlavio.noiseapp.models.Location;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Source;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class SyncStatusFragmentTest extends AppTestCase {

    @Test
    public void showsRecordingsWaitingAndSyncsThemOnTap() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        logIn(PROVIDER_USER);
        runSync(new Intent(context, SyncService.class));
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = list.findViewById(R.id.syncStatusFragment);
        list.refreshSyncStatusView();
        assertEquals(View.GONE, view.getVisibility());

        fileRecording();
        list.refreshSyncStatusView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("1 " + context.getString(R.string.SYNC_STATUS_WAITING_SINGULAR),
                ((TextView) view.findViewById(R.id.textViewSyncStatus)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.syncBtn).getVisibility());

        new SyncStatus(context).start();
        list.didStartSync();
        assertEquals(View.VISIBLE, view.findViewById(R.id.syncSpinner).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.syncBtn).getVisibility());
        new SyncStatus(context).stop();

        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, view.findViewById(R.id.syncBtn).getVisibility());
        while (shadowOf(app).getNextStartedService() != null) ;
        view.findViewById(R.id.syncBtn).performClick();
        Intent sync = shadowOf(app).getNextStartedService();
        assertTrue(sync.getBooleanExtra(SyncService.CLEAR_QUEUED, false));
        runSync(sync);
        assertTrue(new SyncStatus(context).getObjectsSyncing().isEmpty());
        assertEquals(View.GONE, view.getVisibility());
    }

    /** Files a complaint with one recording (and its audio file) through ConfirmationActivity. */
    private void fileRecording() throws Exception {
        Complaint complaint = new Complaint();
        complaint.setRecordings(new RealmList<>());
        complaint.setUser(Auth.getCurrentUser(context));
        File audio = new File(context.getFilesDir(), "noise.m4a");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        ComplaintManager manager = new ComplaintManager(complaint, new Recording(audio.getName(), audio.getPath(),
                complaint.getObjectId()), new Address("4 Elm Row", "Riverside", "RV1 4DD"), true);
        Realm realm = Realm.getDefaultInstance();
        manager.setSourceId(realm.where(Source.class).findFirst().getId());
        manager.setLocationId(realm.where(Location.class).findFirst().getId());
        Intent intent = new Intent(context, ConfirmationActivity.class)
                .putExtra("ComplaintManager", new GsonHelper().getGson().toJson(manager, ComplaintManager.class));
        Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get().onSendBtnTap(null);
    }

    /** Runs the sync service, and the upload service each time it is started (as in SyncServiceTest). */
    private void runSync(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(UploadService.class.getName())) {
                    Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
                }
            }
            return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SyncService.SYNC_FINISHED.equals(i.getAction()));
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
