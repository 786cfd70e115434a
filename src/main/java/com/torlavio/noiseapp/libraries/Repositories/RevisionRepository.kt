/*
 * Creates, lists and deletes Revision objects through one default Realm instance held from
 * construction until close().
 */
package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.models.Revision
import io.realm.Realm
import io.realm.RealmResults

class RevisionRepository {

    private val realm = Realm.getDefaultInstance()

    fun create(revision: Revision) {
        realm.executeTransaction { realm ->
            realm.copyToRealm(revision)
        }
    }

    fun getAll(): RealmResults<Revision> {
        return realm.where(Revision::class.java).findAll()
    }

    fun delete(revision: Revision) {
        realm.executeTransaction {
            // Skips a revision that is already deleted or whose Realm is closed, since deleting an
            // invalid object throws.
            if (revision.isValid) {
                revision.deleteFromRealm()
            }
        }
    }

    fun close() {
        realm.close()
    }
}
