/*
 * Checks the report-count item that the complaints list shows to provider users, which tracks
 * recordings made today against the provider's daily allowance. Each check builds a fresh list
 * activity and lets the main looper run. It then reads the item's title and taps the item to get
 * the message of the dialog that opens. The counts go from under the limit to over it.
 */
package com.torlavio.noiseapp.libraries.Presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.models.Recording;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecordingCountPresenterTest extends AppTestCase {

    @Test
    public void reportCountTellsTheRecordingsLeftToday() {
        logIn(PROVIDER_USER);
        // Riverside allows three recordings a day.
        RealmHelper.update(context, Auth.getCurrentUser(context).getServiceProvider());
        record(2);
        // 2 of 3 used, so 3 − 2 = 1 more is allowed.
        assertEquals(List.of("2/3", "You can send 1 more recording today."), reportCount());
        record(2);
        // Past the limit the title still shows the real count, 4/3, and the message changes to the
        // allowance text.
        assertEquals(List.of("4/3", context.getString(R.string.DAILY_RECORDING_ALLOWANCE)), reportCount());
    }

    private void record(int count) {
        for (int i = 0; i < count; i++) {
            // Each loop stores a new recording, so the count rises by exactly count.
            RealmHelper.update(context, new Recording("noise.m4a", null, "complaint"));
        }
    }

    /** The case diary's report count item and the dialog its tap opens. */
    private List<String> reportCount() {
        // A new activity each call makes the menu reflect the recordings stored so far.
        ComplaintsListActivity diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // Runs main-looper work left pending after setup, so the item's title is final before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem count = ((Toolbar) diary.findViewById(R.id.action_bar)).getMenu().findItem(R.id.itemReportCount);
        // Selecting the item opens the dialog whose message is read next.
        diary.onOptionsItemSelected(count);
        return List.of(count.getTitle().toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
