/*
 * Queries a user's complaints in the default Realm. getOne, getAll and getAllUnsynced share the
 * Realm opened when the repository is built, so their results stay readable until close() is
 * called. The other methods open and close their own instance.
 */
package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.libraries.Decorators.SyncActionMapper
import com.torlavio.noiseapp.models.Complaint
import com.torlavio.noiseapp.models.Status
import com.torlavio.noiseapp.models.Syncable
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class ComplaintRepository {
    private val realm: Realm = Realm.getDefaultInstance()

    fun isInitialComplaint(userId: Int): Boolean {
        Realm.getDefaultInstance().use {
            val complaints = it.where(Complaint::class.java)
                    .equalTo("user.id", userId)
                    .findAll()
            val complaint = complaints.first()!!

            // True only when the user has exactly one complaint and it holds exactly one
            // recording; one complaint with two recordings gives false.
            return complaints.size == 1 && complaint.recordings.size == 1
        }
    }

    fun getOne(complaintId: Int): Complaint? {
        return this.realm.where(Complaint::class.java).equalTo("id", complaintId).findFirst()
    }

    fun getByObjectId(complaintObjectId: String): Complaint? {
        Realm.getDefaultInstance().use {
            return it.where(Complaint::class.java).equalTo("objectId", complaintObjectId).findFirst()
        }
    }

    fun isClosed(complaintObjectId: String): Boolean {
        // The !! means an objectId with no stored complaint throws here instead of returning
        // false.
        val complaint = this.getByObjectId(complaintObjectId)!!
        return complaint.status.name == Status.STATUS_CLOSED
    }

    fun getAllActive(userId: Int): RealmResults<Complaint> {
        Realm.getDefaultInstance().use {
            // Closed complaints are left out; the rest come most recently updated first.
            return it.where(Complaint::class.java).equalTo("user.id", userId).notEqualTo("status.name", Status.STATUS_CLOSED).findAll().sort("updatedAt", Sort.DESCENDING)
        }
    }

    fun getAll(userId: Int): RealmResults<Complaint> {
        return this.realm.where(Complaint::class.java).equalTo("user.id", userId).findAll().sort("updatedAt", Sort.DESCENDING)
    }

    fun getAllUnsynced(): Array<Syncable> {
        // Complaints with id 0 are treated as not yet synced
        val unsyncedComplaints = realm.where(Complaint::class.java).equalTo("id", 0).findAll()

        return SyncActionMapper().map(unsyncedComplaints.toTypedArray())
    }

    fun close() {
        this.realm.close()
    }
}
