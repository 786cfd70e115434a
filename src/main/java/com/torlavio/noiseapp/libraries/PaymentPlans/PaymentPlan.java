/*
 * Contract for a paid plan: recording and report counts, expiry, store product id and its payment
 * transaction.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans;

import com.torlavio.noiseapp.models.PaymentTransaction;

public interface PaymentPlan {
    int getRecordingsCount();

    int getMaxReports();

    int getUsedReports();

    boolean hasExpired();

    String getProductId();

    PaymentTransaction getPaymentTransaction();
}
