/*
 * Each test logs in a fixture user, stores the plan or provider state the tap depends on through
 * Realm, builds ComplaintsListActivity with Robolectric and calls onRecordBtnTap with a null view.
 * The outcome is read from Robolectric's shadows: a showing alert dialog, the latest toast text,
 * or the next started intent, where a null intent shows that no screen was opened.
 */
package com.torlavio.noiseapp.activities.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.create.RecordActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository;
import com.torlavio.noiseapp.models.PaymentTransaction;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.ServiceProvider;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ComplaintsListActivity.onRecordBtnTap: plan used up, daily maximum reached, or record. */
public class RecordButtonTest extends AppTestCase {

    @Test
    public void anExpiredPlanShowsTheProductDetails() {
        logIn(DIARY_USER);
        int userId = Auth.getCurrentUser(context).getId();
        // The plan is written before the list activity is built, so the screen handling the tap
        // already finds it in Realm.
        RealmHelper.update(context, new PaymentTransaction(1, userId, new Date(), new Date(), 10, 10));
        ComplaintsListActivity list = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        list.onRecordBtnTap(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No started intent means the dialog took the place of the move to the recording screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theProvidersDailyMaximumStopsRecording() {
        logIn(PROVIDER_USER);
        ComplaintsListActivity list = providerWithDailyMaximum(1);
        // One saved recording against a daily maximum of one leaves nothing for today.
        new RecordingRepository().update(new Recording());
        list.onRecordBtnTap(null);
        assertEquals(context.getString(R.string.DAILY_RECORDING_ALLOWANCE), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void otherwiseRecordingStarts() {
        logIn(PROVIDER_USER);
        // Same maximum of one, but nothing is saved first, so zero of one is used and the tap
        // opens RecordActivity.
        ComplaintsListActivity list = providerWithDailyMaximum(1);
        list.onRecordBtnTap(null);
        assertEquals(RecordActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Rewrites the logged-in user's provider under its own id with a fixed name and the given
     * daily maximum, then builds the list so it reads that limit.
     */
    private ComplaintsListActivity providerWithDailyMaximum(int maximum) {
        ServiceProvider provider = new ServiceProvider(Auth.getCurrentUser(context).getServiceProvider().getId(), "Riverside Borough Council", null);
        provider.setDailyMaxRecordings(maximum);
        RealmHelper.update(context, provider);
        return Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
    }
}
