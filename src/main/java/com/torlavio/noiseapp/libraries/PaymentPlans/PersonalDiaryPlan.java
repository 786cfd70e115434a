/*
 * Applies the personal diary plan to one user, reading counts from Realm and the transaction from
 * the repository on every call with no caching. Without a payment transaction, the plan expires
 * once the user's complaints hold one recording in total. With a transaction, it expires when used
 * reports reach the maximum, for example 5 of 5.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans;

import android.content.Context;

import com.torlavio.noiseapp.libraries.Repositories.PaymentTransactionRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.PaymentTransaction;
import com.torlavio.noiseapp.models.User;

import io.realm.Realm;
import io.realm.RealmResults;

public class PersonalDiaryPlan implements PaymentPlan {

    private String productId = "personaldiary";
    private Context context;
    private User user;

    public PersonalDiaryPlan(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    @Override
    public boolean hasExpired() {
        return hasExceededMaxReports();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    private boolean hasExceededMaxReports() {
        int count = getRecordingsCount();

        PaymentTransaction paymentTransaction = getPaymentTransaction();

        if (paymentTransaction == null) {
            return (count >= 1);
        } else {
            return (paymentTransaction.getUsedReports() >= paymentTransaction.getMaxReports());
        }
    }

    @Override
    public int getRecordingsCount() {
        int count = 0;

        Realm realm = Realm.getDefaultInstance();
        // Counts recordings across all of this user's complaints, not the complaints themselves.
        RealmResults<Complaint> complaints = realm.where(Complaint.class).equalTo("user.id", user.getId()).findAll();

        if (!complaints.isEmpty()) {
            for (Complaint complaint : complaints) {
                count += complaint.getRecordings().size();
            }
        }

        // Closed only after the loop, since the results cannot be read once the Realm is closed.
        realm.close();

        return count;
    }

    /**
     * Needs an existing payment transaction; with none, the call dereferences null and throws.
     */
    @Override
    public int getMaxReports() {
        return getPaymentTransaction().getMaxReports();
    }

    @Override
    public int getUsedReports() {
        return getPaymentTransaction().getUsedReports();
    }

    @Override
    public PaymentTransaction getPaymentTransaction() {
        return new PaymentTransactionRepository().getOne(user.getId());
    }
}
