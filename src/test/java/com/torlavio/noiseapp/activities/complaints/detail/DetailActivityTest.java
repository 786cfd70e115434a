/*
 * Tests DetailActivity's Summary and Activity tabs against the shared back-end store and Realm.
 * fileOnBackend puts a complaint with one uploaded recording into the store, runSync brings it
 * onto the device, and open builds DetailActivity from an intent with the complaint's object id
 * and a tab index, 0 for Summary and 1 for Activity. The tabs are found by the fragment tags
 * Summary and Activity. Context-menu actions are driven through
 * SummaryFragment.onContextItemSelected with a menu item that always points at the first row.
 * Results are checked in views, Realm, toasts, media player shadows and the store's own fields,
 * often through waitFor, since the network work finishes later.
 */
package com.torlavio.noiseapp.activities.complaints.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.GeocoderAnswer;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.create.RecordActivity;
import com.torlavio.noiseapp.activities.complaints.create.SentActivity;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.fragments.SummaryFragment;
import com.torlavio.noiseapp.libraries.ActivityNotificationsService;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.BlockedUserService;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.models.ActivityNotification;
import com.torlavio.noiseapp.models.ComplaintManager;
import com.torlavio.noiseapp.models.Message;
import com.torlavio.noiseapp.models.Recording;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@Config(shadows = GeocoderAnswer.class)
public class DetailActivityTest extends AppTestCase {

    /** The platform geocoder finds the complaints' address (the app makes its own Geocoder). */
    @Before
    public void findTheAddress() {
        android.location.Address place = new android.location.Address(Locale.UK);
        place.setLatitude(51.5);
        place.setLongitude(-0.1);
        // Its second argument is the same text the summary test later expects as the address.
        GeocoderAnswer.answer(place, "4 Elm Row, Riverside, RV1 4DD");
    }

    @Test
    public void summaryShowsTheComplaintAndAddsRecordingsToIt() {
        logIn(PROVIDER_USER);
        // The complaint exists only in the store until runSync copies it into Realm, where the
        // screens read it.
        Store.Complaint filed = fileOnBackend(PROVIDER_USER);
        runSync();

        DetailActivity detail = open(filed, 0);
        View summary = detail.getSupportFragmentManager().findFragmentByTag("Summary").getView();
        assertEquals("4 Elm Row, Riverside, RV1 4DD", text(summary, R.id.textViewAddress));
        // A complaint created with Store.STATUS_NEW is shown as Pending Review.
        assertEquals("Pending Review", text(summary, R.id.textViewStatus));
        assertEquals("Riverside Borough Council", text(summary, R.id.textViewServiceProvider));
        assertEquals(1, ((ListView) summary.findViewById(R.id.listView)).getCount());
        // Riverside allows three a day; the one filed today leaves two.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.layoutDailyAllowance).getVisibility());
        assertEquals("You can send 2 more recordings today.", text(summary, R.id.textViewDailyAllowance));
        // A one-slot array holds the map, because the callback lambda cannot assign a local; the
        // circle's centre must equal the geocoder place.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        CircleOptions circle = map[0].getCircles().get(0);
        assertEquals(51.5, circle.getCenter().latitude, 0);
        assertEquals(-0.1, circle.getCenter().longitude, 0);

        // Adding recordings opens RecordActivity with the complaint as ComplaintManager JSON,
        // decoded here with the app's Gson to compare the id.
        detail.onAddRecordingsBtnTap(null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        ComplaintManager manager = new GsonHelper().getGson().fromJson(next.getStringExtra("ComplaintManager"), ComplaintManager.class);
        assertEquals(filed.id, manager.getComplaint().getId());
    }

    @Test
    public void planUserPlaysAndDeletesASyncedRecording() {
        logIn(DIARY_USER);
        Store.Complaint filed = fileOnBackend(DIARY_USER);
        int recordingId = filed.recordings.get(0).id;
        runSync();
        // The first stream cannot be loaded, as on a network error; later ones can.
        int[] loads = new int[1];
        // The array lets the lambda count loads; any load after the first gets a 60 s length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> loads[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new player fails the test on any call made in the wrong state and is kept in the
        // list in order.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent(filed, 0)).setup();
        SummaryFragment summary = (SummaryFragment) detail.get().getSupportFragmentManager().findFragmentByTag("Summary");

        // The first play hits the failed load and shows only the playback error toast.
        summary.onContextItemSelected(menuItem(R.id.itemPlay));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(context.getString(R.string.AUDIO_PLAYBACK_ERROR), ShadowToast.getTextOfLatestToast());
        summary.onContextItemSelected(menuItem(R.id.itemPlay));
        // The second play makes the second player, the one at index 1.
        waitFor(() -> players.size() == 2);
        // The stream URL is APP_URL, then the recording path and id, then a token; one of the
        // tokens the store issued must be on the player.
        String stream = new com.torlavio.noiseapp.Config().get("APP_URL") + "/api/v1/recordings/" + recordingId + "/stream/";
        assertTrue(store.streamTokens.keySet().stream()
                .anyMatch(token -> DataSource.toDataSource(stream + token).equals(players.get(1).getDataSource())));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // Playing again releases the player before; leaving the screen releases the last one.
        summary.onContextItemSelected(menuItem(R.id.itemPlay));
        waitFor(() -> players.size() == 3);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        detail.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        // The earlier screen is destroyed, so a fresh one is opened for the delete.
        summary = (SummaryFragment) open(filed, 0).getSupportFragmentManager().findFragmentByTag("Summary");

        summary.onContextItemSelected(menuItem(R.id.itemDelete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The recording must be gone both from Realm and from the store's complaint, followed by
        // the success toast.
        waitFor(() -> Realm.getDefaultInstance().where(Recording.class).findAll().isEmpty());
        assertTrue(store.complaint(filed.id).recordings.isEmpty());
        assertEquals(context.getString(R.string.DELETE_SUCCESS), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersArrivingAfterTheScreenIsLeftAreStored() {
        // A comment and a delete are started and the screen is destroyed at once; both results
        // must still land in Realm.
        logIn(PROVIDER_USER);
        Store.Complaint filed = fileOnBackend(PROVIDER_USER);
        runSync();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent(filed, 0)).setup();
        View tab = detail.get().getSupportFragmentManager().findFragmentByTag("Activity").getView();
        ((EditText) tab.findViewById(R.id.editTextComment)).setText("Thank you");
        tab.findViewById(R.id.sendBtn).performClick();
        ((SummaryFragment) detail.get().getSupportFragmentManager().findFragmentByTag("Summary"))
                .onContextItemSelected(menuItem(R.id.itemDelete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        detail.pause().stop().destroy();

        waitFor(() -> Realm.getDefaultInstance().where(Message.class).findAll().size() == 1
                && Realm.getDefaultInstance().where(Recording.class).findAll().isEmpty());
    }

    @Test
    public void closedComplaintTakesNoRecordingsOrComments() {
        logIn(PROVIDER_USER);
        Store.Complaint filed = fileOnBackend(PROVIDER_USER);
        // Changing the status on the store before sync gives the device the closed complaint.
        store.changeStatus(filed.id, 4, "Resolved");
        runSync();

        DetailActivity detail = open(filed, 0);
        View summary = detail.getSupportFragmentManager().findFragmentByTag("Summary").getView();
        View activity = detail.getSupportFragmentManager().findFragmentByTag("Activity").getView();
        // Closed means the add, send and comment controls are made invisible.
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.addRecordingsBtn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sendBtn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.editTextComment).getVisibility());
    }

    @Test
    public void activityTabShowsTheTimelineMarksItReadAndPostsComments() {
        logIn(PROVIDER_USER);
        Store.Complaint filed = fileOnBackend(PROVIDER_USER);
        // The timestamps order the items recording, then reply, then status change, which is the
        // order the timeline rows are checked in.
        filed.recordings.get(0).createdAt = "2024-05-01 09:00:00";
        store.changeStatus(filed.id, 2, "Looking into it").createdAt = "2024-05-01 11:00:00";
        Store.Message reply = store.postProviderMessage(filed.id, "We will visit");
        reply.createdAt = "2024-05-01 10:00:00";
        runSync();
        // One run of the notification service must fetch the single notification into Realm.
        Robolectric.buildService(ActivityNotificationsService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> Realm.getDefaultInstance().where(ActivityNotification.class).findAll().size() == 1);

        View tab = open(filed, 1).getSupportFragmentManager().findFragmentByTag("Activity").getView();
        ListView timeline = tab.findViewById(R.id.listView);
        assertEquals(context.getString(R.string.RECORDING_SUBMITTED), text(row(timeline, 0), R.id.textViewTitle));
        assertEquals("We will visit", text(row(timeline, 1), R.id.textViewMessage));
        // A provider message row shows a logo, while the user's own comment below shows initials
        // and no logo.
        assertNotNull(row(timeline, 1).findViewById(R.id.imageViewLogo));
        // The status was changed with the text Looking into it, but the row shows the app's label
        // for status 2.
        assertEquals("Under Investigation", text(row(timeline, 2), R.id.textViewTitle));
        // Opening the tab must mark the reply and the notification read both in the store and in
        // Realm.
        waitFor(() -> reply.readByPublic && store.activities.get(0).read
                && Realm.getDefaultInstance().where(ActivityNotification.class).findFirst().getRead()
                && Realm.getDefaultInstance().where(Message.class).findFirst().getReadByPublic());

        ((EditText) tab.findViewById(R.id.editTextComment)).setText("Thank you");
        tab.findViewById(R.id.sendBtn).performClick();
        // The posted comment adds a fourth row to the timeline.
        waitFor(() -> timeline.getCount() == 4);
        assertEquals("Thank you", store.complaint(filed.id).messages.get(1).text);
        // The new comment is the second message, so it is stored locally under id 2.
        assertEquals("Thank you", Realm.getDefaultInstance().where(Message.class).equalTo("id", 2).findFirst().getText());
        assertNotNull(row(timeline, 3).findViewById(R.id.textViewInitials));
        assertNull(row(timeline, 3).findViewById(R.id.imageViewLogo));
    }

    @Test
    public void aMessageSeenOfflineIsReportedReadOnceOnline() {
        logIn(PROVIDER_USER);
        Store.Complaint filed = fileOnBackend(PROVIDER_USER);
        Store.Message reply = store.postProviderMessage(filed.id, "We will visit");
        runSync();
        // Offline opening must leave the reply unread locally; reopening once online must report
        // it read to the store.
        setOnline(false);

        open(filed, 1);
        finishAsyncTasks();
        waitFor(() -> !Realm.getDefaultInstance().where(Message.class).findFirst().getReadByPublic());
        setOnline(true);
        open(filed, 1);
        waitFor(() -> reply.readByPublic);
    }

    @Test
    public void emptyOrOfflineCommentSendsNothing() {
        logIn(PROVIDER_USER);
        Store.Complaint filed = fileOnBackend(PROVIDER_USER);
        runSync();
        View tab = open(filed, 1).getSupportFragmentManager().findFragmentByTag("Activity").getView();

        // The first click has no text, so it sends nothing and shows no toast.
        tab.findViewById(R.id.sendBtn).performClick();
        setOnline(false);
        ((EditText) tab.findViewById(R.id.editTextComment)).setText("Hello");
        tab.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.PLEASE_CONNECT), ShadowToast.getTextOfLatestToast());
        // The one toast shown is the offline one, proving that the empty click showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(store.complaint(filed.id).messages.isEmpty());
    }

    @Test
    public void blockedUserIsToldItAwaitsApproval() {
        logIn("pending.user@example.com");
        Store.Complaint filed = fileOnBackend("pending.user@example.com");
        runSync();
        // One run of the blocked-user service must mark this user blocked.
        Robolectric.buildService(BlockedUserService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> Auth.isBlocked(context));

        View summary = open(filed, 0).getSupportFragmentManager().findFragmentByTag("Summary").getView();
        // A blocked user sees the waiting-approval button instead of the add-recordings button.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.waitingApprovalBtn).getVisibility());
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.addRecordingsBtn).getVisibility());
        // A SentActivity built with no intent must also show the waiting-approval title.
        View sent = Robolectric.buildActivity(SentActivity.class).setup().get().getWindow().getDecorView();
        assertEquals(context.getString(R.string.WAITING_APPROVAL), text(sent, R.id.textViewTitle));

        // After the store approves the user, running the service again clears the blocked flag.
        store.approveUser(filed.userId);
        Robolectric.buildService(BlockedUserService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> !Auth.isBlocked(context));
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view with no recycled view, so each row is built fresh
        // for checking.
        return list.getAdapter().getView(position, null, list);
    }

    private static RoboMenuItem menuItem(int id) {
        // The menu info is an adapter entry with a null view, position 0 and id 0, so the context
        // handlers act on the first row.
        return new RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private DetailActivity open(Store.Complaint complaint, int tab) {
        return Robolectric.buildActivity(DetailActivity.class, intent(complaint, tab)).setup().get();
    }

    private Intent intent(Store.Complaint complaint, int tab) {
        // The activity reads the complaint by its object id and opens the tab given by the index.
        return new Intent(context, DetailActivity.class)
                .putExtra("COMPLAINT_OBJECT_ID", complaint.objectId).putExtra("ACTIVE_DETAIL_TAB", tab);
    }

    /** A complaint of the user's on the back end, with one recording whose audio is uploaded. */
    private Store.Complaint fileOnBackend(String email) {
        Store.Complaint complaint = new Store.Complaint();
        Store.Recording recording = new Store.Recording();
        complaint.address = new Store.Address();
        // All three entities get id 100 plus the number of stored complaints, so with two
        // complaints stored they all get 102; each takes its own new store revision.
        for (Store.Entity entity : new Store.Entity[]{complaint, complaint.address, recording}) {
            entity.id = 100 + store.complaints.size();
            entity.objectId = UUID.randomUUID().toString();
            entity.createdAt = entity.updatedAt = Store.now();
            entity.revision = ++store.revision;
        }
        // The owner is looked up by email, so the user must already exist in the store.
        complaint.userId = store.userByEmail(email).id;
        complaint.statusId = Store.STATUS_NEW;
        complaint.address.fields.addProperty("address_1", "4 Elm Row");
        complaint.address.fields.addProperty("address_2", "");
        complaint.address.fields.addProperty("city", "Riverside");
        complaint.address.fields.addProperty("post_code", "RV1 4DD");
        recording.complaintId = complaint.id;
        recording.fields.addProperty("duration", 300);
        recording.audioName = "noise.m4a";
        // A three-byte audio payload stands for the uploaded file the stream test plays.
        recording.audio = new byte[]{1, 2, 3};
        complaint.recordings.add(recording);
        // Stored last, so the id above is read from the count before this complaint is added.
        store.complaints.add(complaint);
        return complaint;
    }
}
