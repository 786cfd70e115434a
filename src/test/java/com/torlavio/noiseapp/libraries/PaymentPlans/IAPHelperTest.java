/*
 * Walks the in-app purchase flow for personal-diary users whose plan has run out, using the
 * billing stub and the in-process back end. Tapping record on the complaints list opens the
 * product-details dialog. Tapping Purchase starts the store's purchase screen for a result, and
 * purchase() feeds that screen's result back to the list. BillingService.completeNextPurchase
 * decides whether the stub answers paid. It is reset after each test, so a pending answer never
 * leaks into the next one. Changes to the shared back-end store are made inside synchronized
 * (store), and the tests then check maxReports there.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStatus;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Status;

import io.realm.RealmList;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class IAPHelperTest extends AppTestCase {

    @After
    public void resetBilling() {
        // Clears any completeNextPurchase left unused, so the next test starts with the stub
        // answering unpaid.
        BillingService.reset();
    }

    @Test
    public void diaryUserPastThePlanBuysMoreReports() {
        // The back end reads this store from another thread, so changes are made under its lock.
        synchronized (store) {
            // Ten used reports against the plan's ten puts the user past it; after one purchase
            // the count reads 10/20.
            store.userByEmail(DIARY_USER).payment.usedReports = 10;
        }
        logIn(DIARY_USER);
        // The first sync is done once a revision above 0 has been recorded.
        sync(() -> new SyncStatus(context).getCurrentRevision() > 0);
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();

        // The store's product details; the store answers unpaid.
        list.onRecordBtnTap(null);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The trailing space is part of the expected title.
        assertEquals("Personal diary reports ", shadowOf(details).getTitle().toString());
        assertEquals("£4.99\n\nMore reports for your personal noise diary.", shadowOf(details).getMessage().toString());
        // completeNextPurchase has not been called, so the stub answers unpaid and the failure
        // dialog follows.
        purchase(list, details);
        assertEquals(context.getString(R.string.PURCHASE_FAILED), latestDialogTitle());

        // Paid: the back end renews the payment transaction and the next sync brings the count.
        BillingService.completeNextPurchase();
        list.onRecordBtnTap(null);
        purchase(list, ShadowAlertDialog.getLatestAlertDialog());
        // The success dialog appears only after the back end has renewed the payment transaction,
        // so the test waits for it.
        waitFor(() -> context.getString(R.string.PURCHASE_SUCCEEDED).equals(latestDialogTitle()));
        synchronized (store) {
            // The purchase adds ten reports: 10 becomes 20.
            assertEquals(20, store.userByEmail(DIARY_USER).payment.maxReports);
        }
        // The toolbar shows the new maximum only after another sync carries it down: 10 used of
        // 20.
        sync(() -> "10/20".equals(reportCount(list).getTitle().toString()));
    }

    @Test
    public void firstPurchaseCreatesThePaymentTransaction() {
        synchronized (store) {
            // With no payment transaction, the user has only the plan's single free report.
            store.userByEmail(DIARY_USER).payment = null;
        }
        logIn(DIARY_USER);
        // The plan's one free report, already used.
        Complaint complaint = new Complaint();
        complaint.setUser(Auth.getCurrentUser(context));
        // One recording makes this complaint count as the used free report.
        complaint.setRecordings(new RealmList<>(new Recording()));
        complaint.setStatus(new Status(1, "Pending Review"));
        RealmHelper.update(context, complaint);
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();

        BillingService.completeNextPurchase();
        list.onRecordBtnTap(null);
        purchase(list, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> context.getString(R.string.PURCHASE_SUCCEEDED).equals(latestDialogTitle()));
        synchronized (store) {
            // The first purchase creates the transaction with a maximum of 10.
            assertEquals(10, store.userByEmail(DIARY_USER).payment.maxReports);
        }
    }

    /** Taps Purchase and carries the store's purchase screen's result back to the list. */
    private void purchase(ComplaintsListActivity list, AlertDialog details) {
        // The positive button is Purchase.
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets waitFor move the clock once, so the tap's queued work runs before the started
        // activity is read.
        waitFor(() -> true);
        // The list started the store's purchase screen for a result; this takes that request.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // Creating the screen with the list's own intent lets the billing stub decide the result
        // code and data.
        Activity storeScreen = Robolectric.buildActivity(PurchaseActivity.class, request.intent).create().get();
        // Hands that result back to the list as its activity result.
        shadowOf(list).receiveResult(request.intent, shadowOf(storeScreen).getResultCode(), shadowOf(storeScreen).getResultIntent());
        // Gives the list's result handling a turn on the clock.
        waitFor(() -> true);
    }

    private MenuItem reportCount(ComplaintsListActivity list) {
        // The report-count item lives in the toolbar used as the action bar.
        return ((Toolbar) list.findViewById(R.id.action_bar)).getMenu().findItem(R.id.itemReportCount);
    }

    private String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void sync(BooleanSupplier done) {
        // Builds the sync service directly with its own intent instead of waiting for the app to
        // start one.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, new Intent(context, SyncService.class));
        service.create().startCommand(0, 1);
        // Polls until the caller's condition holds.
        waitFor(done);
        // Destroys the service so it does not outlive this call.
        service.destroy();
    }
}
