/*
 * Checks the report count item in the complaints list menu. After a sync pass, the provider user's
 * item reads 0/3 and tapping it explains the daily limit. The diary user's item reads 0/10 and
 * tapping it shows the remaining message. With no sync, the diary user's item is hidden. The sync
 * helper runs one pass of SyncService, and reportCount reads the item from the action bar.
 */
package com.torlavio.noiseapp.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NoiseDiaryMenuTest extends AppTestCase {

    @Test
    public void providerUserSeesTodaysCountAndWhatIsLeft() {
        logIn(PROVIDER_USER);
        sync();
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        MenuItem count = reportCount(list);
        // No reports so far today out of three, as "0/3".
        assertEquals("0/3", count.getTitle().toString());

        list.onOptionsItemSelected(count);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Built as DAILY_MAX_1, then " 3 ", then DAILY_MAX_PLURAL, a space, and DAILY_MAX_2.
        assertEquals(context.getString(R.string.DAILY_MAX_1) + " 3 " + context.getString(R.string.DAILY_MAX_PLURAL)
                + " " + context.getString(R.string.DAILY_MAX_2), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void diaryUserWithPaymentTransactionSeesUsedReports() {
        logIn(DIARY_USER);
        sync();
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        MenuItem count = reportCount(list);
        assertEquals("0/10", count.getTitle().toString());

        list.onOptionsItemSelected(count);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog repeats the title, "0/10", followed by a space and the remaining message.
        assertEquals("0/10 " + context.getString(R.string.REPORTS_REMAINING_MESSAGE), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void diaryUserWithoutPaymentTransactionHasNoCount() {
        logIn(DIARY_USER);
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // Without a sync pass nothing from the server has been stored, so the item is hidden.
        assertFalse(reportCount(list).isVisible());
    }

    /** The report count item of the menu on the screen's action bar. */
    private MenuItem reportCount(ComplaintsListActivity list) {
        // Idling the main looper lets the menu be built before the item is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) list.findViewById(R.id.action_bar)).getMenu().findItem(R.id.itemReportCount);
    }

    /** One sync pass through the app's SyncService, until the server's models are stored. */
    private void sync() {
        // Starts the service directly through ServiceController with flags 0 and start id 1,
        // instead of through a started intent.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, new Intent(context, SyncService.class));
        service.create().startCommand(0, 1);
        // A revision above zero marks that the server's models have been stored; the service is
        // destroyed after that.
        waitFor(() -> new SyncStatus(context).getCurrentRevision() > 0);
        service.destroy();
    }
}
