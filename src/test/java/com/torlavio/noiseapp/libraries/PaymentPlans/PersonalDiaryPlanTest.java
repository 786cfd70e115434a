/*
 * Checks how a personal-diary plan decides it has expired, with and without a payment transaction
 * on the back end. Without one, a single stored complaint with a recording uses up the plan. With
 * one, the transaction's used and maximum counts decide, and PlanHelper formats them as
 * "used/max". A user outside the plan gets no count and never expires.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Repositories.PaymentTransactionRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.User;

import io.realm.RealmList;

import org.junit.Test;

public class PersonalDiaryPlanTest extends AppTestCase {

    @Test
    public void withoutPaymentTransactionOneReportUsesThePlan() {
        synchronized (store) {
            // Removing the transaction before logging in means the synced user has none.
            store.userByEmail(DIARY_USER).payment = null;
        }
        logIn(DIARY_USER);
        User user = Auth.getCurrentUser(context);
        PersonalDiaryPlan plan = new PersonalDiaryPlan(context, user);
        // Nothing is stored yet, so the free report is still unused.
        assertFalse(plan.hasExpired());

        storeComplaint(user);
        // The same plan object sees the new complaint, so it reads the data on each call rather
        // than once when constructed.
        assertTrue(plan.hasExpired());
        // PlanHelper reaches the same result for this user.
        assertTrue(PlanHelper.hasUserPlanExpired(context, user));
    }

    @Test
    public void withPaymentTransactionTheBoughtReportsCount() {
        synchronized (store) {
            // 9 used against the seed's maximum, which the assertion below shows is 10.
            store.userByEmail(DIARY_USER).payment.usedReports = 9;
        }
        logIn(DIARY_USER);
        User user = Auth.getCurrentUser(context);
        PersonalDiaryPlan plan = new PersonalDiaryPlan(context, user);
        storeComplaint(user);
        // The stored complaint does not change the count while a transaction exists: still 9 of
        // 10.
        assertFalse(plan.hasExpired());
        assertEquals("9/10", PlanHelper.getFormattedReportCount(context, user));

        // Raising used reports to 10 of 10 is what makes the plan expire.
        new PaymentTransactionRepository().incrementUsedReports(user.getId());
        assertTrue(plan.hasExpired());
    }

    @Test
    public void noReportCountWithoutAPlan() {
        // A provider user has no diary plan.
        logIn(PROVIDER_USER);
        User user = Auth.getCurrentUser(context);
        // No plan gives a null count, not an empty string.
        assertNull(PlanHelper.getFormattedReportCount(context, user));
        assertFalse(PlanHelper.hasUserPlanExpired(context, user));
    }

    /** Stores a complaint with one recording, and with its user the user's payment transaction, as a sync does. */
    private void storeComplaint(User user) {
        Complaint complaint = new Complaint();
        complaint.setUser(user);
        // A complaint needs at least one recording to count as a report.
        complaint.setRecordings(new RealmList<>(new Recording()));
        RealmHelper.update(context, complaint);
    }
}
