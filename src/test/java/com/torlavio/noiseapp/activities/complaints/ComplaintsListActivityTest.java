/*
 * Tests the case diary list against Realm data and the server: rows, status colours, sync icons
 * and unread counts, the activity bell, the rating dialog driven by SharedPreferences, and date
 * section headers. Helpers store synced complaints straight into Realm and have the server post a
 * provider message that ActivityNotificationsService fetches. Rows are read by asking the adapter
 * for fresh views, so no layout pass is needed.
 */
package com.torlavio.noiseapp.activities.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.applidium.headerlistview.HeaderListView;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.detail.DetailActivity;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.libraries.ActivityNotificationsService;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.models.ActivityNotification;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Status;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ComplaintsListActivityTest extends AppTestCase {

    /**
     * Status id 1, which shows in orange.
     */
    private static final Status PENDING = new Status(1, "Pending Review");

    @Test
    public void caseDiaryListsTheComplaintsAndOpensOne() {
        logIn(PROVIDER_USER);
        // The first complaint has an uploaded audio name and the second has none, so their rows
        // show different sync icons.
        storeComplaint(7, "4 Elm Row", new Status(2, "Under Investigation"), Calendar.getInstance(), "noise.m4a");
        Complaint unsynced = storeComplaint(8, "9 Oak Lane", PENDING, Calendar.getInstance(), null);
        // Gives complaint 7 one unread notification.
        receiveProviderMessage(7);

        ActivityController<ComplaintsListActivity> controller = Robolectric.buildActivity(ComplaintsListActivity.class,
                new Intent(context, ComplaintsListActivity.class).putExtra("Toast", "Report saved")).setup();
        assertEquals("Report saved", ShadowToast.getTextOfLatestToast());
        ListView list = listView(controller.get());
        View row = row(list, positionOf(list, "4 Elm Row, Riverside"));
        TextView status = row.findViewById(R.id.statusLabel);
        assertEquals("Under Investigation", status.getText().toString());
        assertEquals(context.getColor(R.color.green), status.getCurrentTextColor());
        assertEquals("synced", icon(row));
        assertEquals("1", ((TextView) row.findViewById(R.id.unreadLabel)).getText().toString());
        int position = positionOf(list, "9 Oak Lane, Riverside");
        View other = row(list, position);
        assertEquals(context.getColor(R.color.orange), ((TextView) other.findViewById(R.id.statusLabel)).getCurrentTextColor());
        assertEquals("unsynced", icon(other));
        // With no unread activity, the count is hidden but keeps its space.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.unreadLabel).getVisibility());

        // Passes the row, its position and its id, as a real click would.
        list.performItemClick(other, position, position);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unsynced.getObjectId(), next.getStringExtra("COMPLAINT_OBJECT_ID"));
        controller.get().onBackPressed();
        // Back moves the task behind others instead of closing the diary.
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        controller.recreate();
        // Recreating does not show the toast again, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void bellShowsNewActivityAndOpensIt() {
        logIn(PROVIDER_USER);
        Complaint complaint = storeComplaint(7, "4 Elm Row", PENDING, Calendar.getInstance(), "noise.m4a");
        receiveProviderMessage(7);
        ComplaintsListActivity diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // An unread notification tints the bell orange.
        assertEquals(context.getColor(R.color.orange), bellColour(diary));

        shadowOf(diary).clickMenuItem(R.id.activityBell);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The item starts with the notification text, a line break and the complaint's address.
        assertTrue(dialog.getItems().get(0).toString().startsWith(context.getString(R.string.ACTIVITY_NOTIFICATION_MESSAGE) + "\n4 Elm Row, Riverside"));
        // Opening the list marks the activity read on the server, and the bell turns white.
        waitFor(() -> store.activities.get(0).read && bellColour(diary) == context.getColor(android.R.color.white));
        // The recycler is measured and laid out by hand at 1000×1000 px so it creates the first
        // row to click.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        dialog.getRecyclerView().measure(size, size);
        dialog.getRecyclerView().layout(0, 0, 1000, 1000);
        dialog.getRecyclerView().getChildAt(0).performClick();
        Intent next = shadowOf(diary).getNextStartedActivity();
        assertEquals(complaint.getObjectId(), next.getStringExtra("COMPLAINT_OBJECT_ID"));
        // Expects tab 1 of the detail screen, so a missing extra (default 0) fails.
        assertEquals(1, next.getIntExtra("ACTIVE_DETAIL_TAB", 0));
    }

    @Test
    public void ratingDialogAfterTenRecordingsAndThreeOpens() {
        logIn(PROVIDER_USER);
        // Ten recordings are stored for every case below; only AppOpenCount changes between them.
        for (int i = 0; i < 10; i++) {
            RealmHelper.update(context, new Recording("noise.m4a", null, "complaint"));
        }
        SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
        prefs.edit().putInt("AppOpenCount", 2).commit();
        Robolectric.buildActivity(ComplaintsListActivity.class).setup();
        // With AppOpenCount at 2, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putInt("AppOpenCount", 3).commit();
        ComplaintsListActivity diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // Negative, then positive on the latest dialog, opens a share chooser that wraps an
        // ACTION_SEND intent.
        click(DialogAction.NEGATIVE);
        click(DialogAction.POSITIVE);
        Intent chooser = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Cancelling the dialog still open leaves AppOpenCount at -2.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, prefs.getInt("AppOpenCount", 0));

        // Resets the count to 3 for the second route.
        prefs.edit().putInt("AppOpenCount", 3).commit();
        diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // Positive twice opens the store page and records CompletedReview.
        click(DialogAction.POSITIVE);
        click(DialogAction.POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.torlavio.noiseapp",
                shadowOf(diary).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("CompletedReview", false));
    }

    @Test
    public void sectionsByUpdatedDateAndStatusColours() {
        logIn(PROVIDER_USER);
        Calendar day = Calendar.getInstance();
        // Headers are expected in list order. Today and Yesterday always appear.
        List<String> expected = new ArrayList<>(List.of("Today", "Yesterday"));
        storeComplaint(1, "1 High Street", PENDING, day, null);
        day.add(Calendar.DATE, -1);
        storeComplaint(2, "1 High Street", PENDING, day, null);
        // The 1st of the month is a separate "This month" day only after the 2nd, since on the 1st
        // or 2nd it would be today or yesterday. On the 15th, for example, the rows fall on the
        // 15th, 14th and 1st.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 2) {
            day.set(Calendar.DAY_OF_MONTH, 1);
            storeComplaint(3, "1 High Street", PENDING, day, null);
            expected.add("This month");
        }
        // Goes one month back from the last date stored. On the 15th this is the 1st of the
        // previous month, which falls under "Older".
        day.add(Calendar.MONTH, -1);
        storeComplaint(4, "1 High Street", PENDING, day, null);
        expected.add("Older");
        // Dated today like the first complaint, so it shares the Today section and adds no header.
        storeComplaint(5, "2 Mill Lane", new Status(5, "Referred"), Calendar.getInstance(), null);

        ListView list = listView(Robolectric.buildActivity(ComplaintsListActivity.class).setup().get());
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header rows are the adapter's disabled rows.
            if (!list.getAdapter().isEnabled(i)) headers.add(text(row(list, i), R.id.headerLabel));
        }
        assertEquals(expected, headers);
        // getTextColour returns a colour resource id, not a colour value.
        assertEquals(R.color.orange, PENDING.getTextColour());
        assertEquals(R.color.green, new Status(2, "Under Investigation").getTextColour());
        assertEquals(R.color.black, new Status(3, "Withdrawn").getTextColour());
        assertEquals(R.color.black, new Status(4, "Closed").getTextColour());
        // A status the app has no name or colour for shows as the server names it, in black.
        TextView referred = row(list, positionOf(list, "2 Mill Lane, Riverside")).findViewById(R.id.statusLabel);
        assertEquals("Referred", referred.getText().toString());
        assertEquals(context.getColor(R.color.black), referred.getCurrentTextColor());
    }

    /** A synced complaint of the user's, with one recording, its audio uploaded when named. */
    private Complaint storeComplaint(int id, String line1, Status status, Calendar updated, String audio) {
        // The row reads the audio name as uploaded: the first test expects "synced" with a name
        // and "unsynced" with null.
        Recording recording = new Recording(audio, null, null);
        recording.setAudioFilename(audio);
        Complaint complaint = new Complaint(id, updated.getTime(), Auth.getCurrentUser(context), new RealmList<>(recording),
                new Address(line1, "Riverside", "RV1 4DD"), status, new RealmList<>(), new RealmList<>());
        // updatedAt decides the section header, so it is set to the given day.
        complaint.setUpdatedAt(updated.getTime());
        RealmHelper.update(context, complaint);
        return complaint;
    }

    /** The provider writes on the user's complaint, and the app fetches the unread activity. */
    private void receiveProviderMessage(int complaintId) {
        // A server-side complaint owned by the logged-in user, so the provider's message becomes
        // that user's activity.
        Store.Complaint complaint = new Store.Complaint();
        complaint.id = complaintId;
        complaint.userId = Auth.getCurrentUser(context).getId();
        store.complaints.add(complaint);
        store.postProviderMessage(complaintId, "We will visit");
        // Run once by hand, the service fetches the unread activity into Realm.
        Robolectric.buildService(ActivityNotificationsService.class, new Intent()).create().startCommand(0, 1);
        // Waits for exactly one notification, which is the count the unread label and bell checks
        // rely on.
        waitFor(() -> Realm.getDefaultInstance().where(ActivityNotification.class).findAll().size() == 1);
    }

    private static void click(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    private int bellColour(ComplaintsListActivity diary) {
        // Idles first so pending menu updates are applied before the tint is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) diary.findViewById(R.id.action_bar)).getMenu();
        return MenuItemCompat.getIconTintList(menu.findItem(R.id.activityBell)).getDefaultColor();
    }

    private String icon(View row) {
        ImageView image = row.findViewById(R.id.image);
        // The name of the drawable resource the image was made from, such as "synced".
        return context.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static ListView listView(ComplaintsListActivity diary) {
        ViewGroup content = diary.findViewById(R.id.content);
        // Searches only the content view's direct children, and returns null if no HeaderListView
        // is there.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof HeaderListView) return ((HeaderListView) content.getChildAt(i)).getListView();
        }
        return null;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view from the adapter on each call, with nothing recycled, so any row can
        // be read without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // Disabled rows are headers and are skipped. Returns -1 when no row has that title.
            if (list.getAdapter().isEnabled(i) && title.equals(text(row(list, i), R.id.titleLabel))) return i;
        }
        return -1;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
