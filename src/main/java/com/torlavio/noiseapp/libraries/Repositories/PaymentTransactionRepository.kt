/*
 * Counts used reports on each user's payment record in the default Realm.
 */
package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.models.PaymentTransaction
import io.realm.Realm

class PaymentTransactionRepository {

    fun incrementUsedReports(userId: Int) {
        Realm.getDefaultInstance().use {
            it.executeTransaction {
                // getOne runs inside this transaction, so its record can be changed; a user with
                // no record is skipped.
                this.getOne(userId)?.apply {
                    usedReports++
                }
            }
        }
    }

    fun getOne(userId: Int): PaymentTransaction? {
        Realm.getDefaultInstance().use {
            return it.where(PaymentTransaction::class.java).equalTo("userId", userId).findFirst()
        }
    }
}
