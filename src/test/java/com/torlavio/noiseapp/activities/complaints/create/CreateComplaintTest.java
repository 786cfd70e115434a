/*
 * Drives the complaint-filing flow end to end under Robolectric, from RecordActivity through
 * Duration, Source, Location, Intensity and, when needed, Address to ConfirmationActivity, then
 * sending. Before each test, permissions are granted, the media player is given a fixed length and
 * the geocoder is given one place whose coordinates match the GPS fix that locate reports.
 * fileUntilConfirmation is the shared path; the tests differ in user type, online state and
 * whether a complaint already exists. Screens are chained with next, which asserts the class of
 * the intent the current screen started and builds that screen from it, so each step fails at once
 * if the flow goes somewhere else.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.GeocoderAnswer;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.libraries.Api.NetworkStatus;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.ServerTimeManager;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.PaymentTransaction;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Source;
import com.torlavio.noiseapp.models.Status;

import io.realm.Realm;
import io.realm.RealmList;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = GeocoderAnswer.class)
public class CreateComplaintTest extends AppTestCase {

    /**
     * Runs before every test, so each one starts with recording, storage and fine location
     * granted.
     */
    @Before
    public void allowRecording() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // MediaRecorder writes no file here; the player is told the recording lasts 6 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The platform geocoder (a network service) finds one place in Riverside.
        Address place = new Address(Locale.ENGLISH);
        // These coordinates equal the fix sent by locate, and the locality is what the address
        // screen is later expected to fill into the city field.
        place.setLocality("Riverside");
        place.setPostalCode("RV1 1AA");
        place.setLatitude(51.5);
        place.setLongitude(-0.1);
        GeocoderAnswer.answer(place, null);
    }

    @Test
    public void providerUserFilesANewComplaint() {
        logIn(PROVIDER_USER);
        runSync();
        // The window is given focus before any touch, as it would have on a device, and the record
        // button is then pressed directly.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().windowFocusChanged(true).get();
        press(record, MotionEvent.ACTION_DOWN);
        // While the finger is still down, waits until the timer text reads 0 before checking that
        // the recording label is shown.
        waitFor(() -> "0".contentEquals(((TextView) record.findViewById(R.id.textViewTimer)).getText()));
        assertEquals(View.VISIBLE, record.findViewById(R.id.textViewRecording).getVisibility());
        press(record, MotionEvent.ACTION_UP);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // shorter than 5 s
        // Play then reset must bring the screen back to its first state, with the record button
        // and intro text showing again.
        record.onPlayBtnTap(null);
        assertEquals(View.VISIBLE, record.findViewById(R.id.textViewPlaying).getVisibility());
        record.onResetBtnTap(null);
        assertEquals(View.VISIBLE, record.findViewById(R.id.recordBtn).getVisibility());
        assertEquals(View.VISIBLE, record.findViewById(R.id.textViewIntroFirst).getVisibility());
        // A cancelled touch ends the recording as lifting the finger does.
        press(record, MotionEvent.ACTION_DOWN);
        press(record, MotionEvent.ACTION_CANCEL);
        // After the cancel the record button is hidden, the same state a lifted finger leaves.
        assertEquals(View.GONE, record.findViewById(R.id.recordBtn).getVisibility());
        record.onResetBtnTap(null);

        // Music is tapped first and Loud Music after it in the same list, so the sub-source is
        // what the recording keeps.
        ConfirmationActivity confirmation = fileUntilConfirmation(record, "Music", "Loud Music");
        assertEquals("Riverside Borough Council", ((TextView) confirmation.findViewById(R.id.textViewServiceProvider)).getText().toString());
        assertEquals("1 Mill Street, Riverside, RV1 1AA", ((TextView) confirmation.findViewById(R.id.textViewAddress)).getText().toString());
        assertEquals(1, ((ListView) confirmation.findViewById(R.id.listView)).getAdapter().getCount());
        // A one-slot array holds the map, because the callback lambda cannot assign a local
        // variable; waitFor then runs the clock until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) confirmation.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        assertEquals(1, map[0].getCircles().size());
        // GeocoderAnswer records the thread the name lookup ran on, which must not be the main
        // looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), GeocoderAnswer.nameLookupThread);

        // Blocked is set before sending, so the sent screen shows the waiting-approval title.
        Auth.setBlockedStatus(context, true);
        send(confirmation);
        SentActivity sent = next(confirmation, SentActivity.class);
        assertEquals(context.getString(R.string.WAITING_APPROVAL), ((TextView) sent.findViewById(R.id.textViewTitle)).getText().toString());

        // Every stored part of the new complaint is marked with the create sync action, ready to
        // be pushed.
        Complaint complaint = Realm.getDefaultInstance().where(Complaint.class).findFirst();
        Recording recording = complaint.getRecordings().get(0);
        assertEquals("create", complaint.getSyncAction());
        assertEquals("create", complaint.getAddress().getSyncAction());
        assertEquals("create", recording.getSyncAction());
        assertEquals("Loud Music", recording.getSource().getName());
        assertEquals(51.5, recording.getLat(), 0);
        assertTrue(recording.isOnline());
        // The server answers in seconds.
        assertTrue(Math.abs(recording.getServerTime().getTime() - System.currentTimeMillis()) < 60000);

        sent.onContinueBtnTap(null);
        ComplaintsListActivity list = next(sent, ComplaintsListActivity.class);
        assertEquals(2, rows(list).getAdapter().getCount()); // Today, the complaint
    }

    @Test
    public void personalDiaryUserReturnsToTheCaseDiary() {
        // Offline diary-user case: sending goes back to the list with a toast in the intent
        // instead of to the sent screen.
        logIn(DIARY_USER);
        runSync();
        setOnline(false);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ConfirmationActivity confirmation = fileUntilConfirmation(record, "Alarm", null);
        send(confirmation);

        Intent back = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(ComplaintsListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(context.getString(R.string.REPORT_SAVED), back.getStringExtra("Toast"));
        // Building the list from that intent must show the toast text it carries.
        Robolectric.buildActivity(ComplaintsListActivity.class, back).setup();
        assertEquals(context.getString(R.string.REPORT_SAVED), ShadowToast.getTextOfLatestToast());
        // One report is counted against the plan, and the recording stays marked as not online.
        assertEquals(1, Realm.getDefaultInstance().where(PaymentTransaction.class).findFirst().getUsedReports());
        assertFalse(Realm.getDefaultInstance().where(Recording.class).findFirst().isOnline());
    }

    @Test
    public void aRecordingIsAddedToAnExistingComplaint() {
        logIn(PROVIDER_USER);
        runSync();
        // A first complaint is filed so the record button has an existing complaint to offer.
        send(fileUntilConfirmation(Robolectric.buildActivity(RecordActivity.class).setup().get(), "Alarm", null));

        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // With a complaint present, the tap opens the new-or-existing selection screen rather than
        // going straight to RecordActivity.
        list.onRecordBtnTap(null);
        NewExistingSelectionActivity selection = next(list, NewExistingSelectionActivity.class);
        selection.onCreateNewReportBtnTap(null);
        Intent fresh = shadowOf(selection).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), fresh.getComponent().getClassName());
        // Creating a new report passes no ComplaintManager extra, unlike picking an existing one.
        assertEquals(null, fresh.getStringExtra("ComplaintManager"));

        // Position 1 is the existing complaint, with row 0 being the day header counted in the
        // list above.
        rows(selection).performItemClick(null, 1, 1);
        RecordActivity record = next(selection, RecordActivity.class);
        send(fileUntilConfirmation(record, "Construction", null));

        List<Complaint> complaints = Realm.getDefaultInstance().where(Complaint.class).findAll();
        assertEquals(1, complaints.size());
        // Still one complaint, now holding both recordings.
        assertEquals(2, complaints.get(0).getRecordings().size());
    }

    @Test
    public void aComplaintWithoutAnAddressTakesARecording() {
        logIn(PROVIDER_USER);
        runSync();
        // Status 1 is looked up from what the sync stored, and complaint 40 is written with it and
        // no address.
        Status pending = Realm.getDefaultInstance().where(Status.class).equalTo("id", 1).findFirst();
        RealmHelper.update(context, new Complaint(40, new Date(), Auth.getCurrentUser(context), new RealmList<>(),
                null, pending, new RealmList<>(), new RealmList<>()));

        NewExistingSelectionActivity selection = Robolectric.buildActivity(NewExistingSelectionActivity.class).setup().get();
        rows(selection).performItemClick(null, 1, 1);
        ConfirmationActivity confirmation = fileUntilConfirmation(next(selection, RecordActivity.class), "Alarm", null);
        send(confirmation);

        next(confirmation, SentActivity.class);
        // The recording is added to the address-less complaint rather than starting another one.
        assertEquals(1, Realm.getDefaultInstance().where(Complaint.class).findFirst().getRecordings().size());
    }

    /** Records, then walks Duration, Source, Location, Intensity and (for new complaints) Address. */
    private ConfirmationActivity fileUntilConfirmation(RecordActivity record, String source, String subSource) {
        // A GPS fix is delivered before recording so the recording has a location.
        locate(record);
        press(record, MotionEvent.ACTION_DOWN);
        press(record, MotionEvent.ACTION_UP);
        // Made before tapping next so the wait below can poll whether server time has been
        // fetched; when offline the wait ends at once.
        ServerTimeManager serverTime = new ServerTimeManager(context);
        record.onNextBtnTap(null);
        waitFor(() -> !NetworkStatus.Factory.isOnline(context) || serverTime.isOnline());

        DurationActivity duration = next(record, DurationActivity.class);
        duration.onNextBtnTap(null);

        SourceActivity sources = next(duration, SourceActivity.class);
        ListView sourceList = sources.findViewById(R.id.listView);
        // Every source for a personal diary; the provider's enabled top-level ones otherwise.
        assertEquals(Auth.hasPlan(context) ? 10 : 5, sourceList.getAdapter().getCount());
        // tap searches the adapter by name each time, so the second call finds the sub-source in
        // what the list now shows.
        tap(sourceList, source);
        if (subSource != null) {
            tap(sourceList, subSource);
        }

        LocationActivity location = next(sources, LocationActivity.class);
        ((ListView) location.findViewById(R.id.listView)).performItemClick(null, 1, 0);

        // The controller is held instead of the activity so the screen can be taken through pause,
        // stop and restart.
        ActivityController<IntensityActivity> intensityScreen =
                Robolectric.buildActivity(IntensityActivity.class, shadowOf(location).getNextStartedActivity()).setup();
        IntensityActivity intensity = intensityScreen.get();
        SeekBar seekBar = intensity.findViewById(R.id.seekBar);
        EditText comment = ((TextInputLayout) intensity.findViewById(R.id.editTextComment)).getEditText();
        seekBar.setProgress(7);
        comment.setText("Every night");
        // Leaving the app for a moment keeps what was set on this screen.
        intensityScreen.pause().stop().restart().start().resume();
        assertEquals(7, seekBar.getProgress());
        assertEquals("Every night", comment.getText().toString());
        intensity.onNextBtnTap(null);
        Intent after = shadowOf(intensity).getNextStartedActivity();
        // Intensity picks the next screen; when it is the confirmation, the address step is
        // skipped.
        if (after.getComponent().getClassName().equals(ConfirmationActivity.class.getName())) {
            return Robolectric.buildActivity(ConfirmationActivity.class, after).setup().get();
        }

        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, after).setup().get();
        EditText city = ((TextInputLayout) address.findViewById(R.id.city)).getEditText();
        // This fix makes the screen look up the place, and the wait ends when the geocoder's
        // locality reaches the city field.
        locate(address);
        waitFor(() -> "Riverside".contentEquals(city.getText()));
        // Next stays invisible until a street line is typed, since the geocoder's place carries
        // none.
        assertEquals(View.INVISIBLE, address.findViewById(R.id.nextBtn).getVisibility());
        EditText address1 = ((TextInputLayout) address.findViewById(R.id.address1)).getEditText();
        address1.setText("1 Mill Street");
        assertEquals(View.VISIBLE, address.findViewById(R.id.nextBtn).getVisibility());
        // A later fix leaves the typed street line alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        locate(address);
        // Lets any lookup started by the second fix finish before the street line is checked.
        finishAsyncTasks();
        assertEquals("1 Mill Street", address1.getText().toString());
        address.onNextBtnTap(null);
        return next(address, ConfirmationActivity.class);
    }

    private static void tap(ListView list, String name) {
        // Finds the first row whose Source name matches and clicks it, using the row index as both
        // position and id.
        for (int i = 0; ; i++) {
            if (((Source) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    /** Send's loading view spins without end: from here frames run only as waitFor moves the clock. */
    private static void send(ConfirmationActivity confirmation) {
        ShadowChoreographer.setPaused(true);
        confirmation.onSendBtnTap(null);
    }

    /** The device reports a GPS fix to the activity's location manager. */
    private void locate(Activity activity) {
        // The looper runs 20 ms before and after, so the activity's location listener is in place
        // and the update is then delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        fix.setAccuracy(8);
        // The fix carries the current elapsed time and an accuracy of 8 m, so it reads as fresh.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static ListView rows(Activity activity) {
        // The HeaderListView is taken to be the last child of the content view; its inner ListView
        // holds the rows.
        ViewGroup content = activity.findViewById(R.id.content);
        return ((HeaderListView) content.getChildAt(content.getChildCount() - 1)).getListView();
    }

    private static void press(RecordActivity record, int action) {
        // The event has time 0 and position 0,0 and goes straight to the record button, so only
        // its action matters.
        record.findViewById(R.id.recordBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Asserts the next started intent targets the expected class, then builds and sets up that
        // activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
