package com.torlavio.noiseapp.libraries.PaymentPlans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.PaymentTransaction;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.User;

import io.realm.RealmList;

import java.util.Date;

import org.junit.Test;

/** PersonalDiaryPlan expiry, as PlanHelper.hasUserPlanExpired answers it. */
public class PlanHelperTest extends AppTestCase {

    @Test
    public void aUserWithoutAPlanHasNothingToExpire() {
        logIn(PROVIDER_USER);
        assertFalse(PlanHelper.hasUserPlanExpired(context, Auth.getCurrentUser(context)));
    }

    @Test
    public void withoutAPaymentOneRecordingUsesThePlan() {
        logIn(DIARY_USER);
        User user = Auth.getCurrentUser(context);
        assertFalse(PlanHelper.hasUserPlanExpired(context, user));
        Complaint complaint = new Complaint();
        user.setPaymentTransaction(null);
        complaint.setUser(user);
        complaint.setRecordings(new RealmList<>(new Recording()));
        RealmHelper.update(context, complaint);
        assertTrue(PlanHelper.hasUserPlanExpired(context, user));
    }

    @Test
    public void aPaymentLastsUntilItsReportsAreUsed() {
        logIn(DIARY_USER);
        User user = Auth.getCurrentUser(context);
        PaymentTransaction payment = new PaymentTransaction(1, user.getId(), new Date(), new Date(), 10, 9);
        RealmHelper.update(context, payment);
        assertFalse(PlanHelper.hasUserPlanExpired(context, user));
        payment.setUsedReports(10);
        RealmHelper.update(context, payment);
        assertTrue(PlanHelper.hasUserPlanExpired(context, user));
    }
}
