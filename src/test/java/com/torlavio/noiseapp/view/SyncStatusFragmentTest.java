/*
 * Drives the complaints list's sync status banner through its states. It is hidden when nothing
 * waits, and shows a count with a sync button once a complaint is filed. It shows a spinner while
 * a sync runs, hides with the sync service stopped when the network drops, and comes back with the
 * button when the network returns. Tapping the button starts the sync service with CLEAR_QUEUED
 * set, and running that sync empties the list of objects syncing and hides the banner.
 */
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
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStatus;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class SyncStatusFragmentTest extends AppTestCase {

    @Test
    public void showsRecordingsWaitingAndSyncsThemOnTap() throws Exception {
        // With the choreographer paused, frame callbacks run only when the test idles the main
        // looper forward by a set time.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        logIn(PROVIDER_USER);
        // An initial sync leaves nothing waiting, so the banner starts hidden.
        runSync();
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = list.findViewById(R.id.syncStatusFragment);
        list.refreshSyncStatusView();
        assertEquals(View.GONE, view.getVisibility());

        fileComplaint();
        list.refreshSyncStatusView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("1 " + context.getString(R.string.SYNC_STATUS_WAITING_SINGULAR),
                ((TextView) view.findViewById(R.id.textViewSyncStatus)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.syncBtn).getVisibility());

        // A separate SyncStatus instance starts the sync; didStartSync then shows the spinner in
        // place of the button.
        new SyncStatus(context).start();
        list.didStartSync();
        assertEquals(View.VISIBLE, view.findViewById(R.id.syncSpinner).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.syncBtn).getVisibility());
        new SyncStatus(context).stop();

        setOnline(false);
        // The banner reacts to the connectivity broadcast once the looper is idled.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, view.findViewById(R.id.syncBtn).getVisibility());
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop before this drains the services started so far, so the next one read is the one
        // the tap starts.
        view.findViewById(R.id.syncBtn).performClick();
        Intent sync = shadowOf(app).getNextStartedService();
        assertTrue(sync.getBooleanExtra(SyncService.CLEAR_QUEUED, false));
        runSync(sync);
        assertTrue(new SyncStatus(context).getObjectsSyncing().isEmpty());
        assertEquals(View.GONE, view.getVisibility());
    }
}
