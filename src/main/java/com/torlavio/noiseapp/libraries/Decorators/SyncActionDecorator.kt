/*
 * Sets an object's syncAction to "update" when it already has a positive id and to "create"
 * otherwise, writing it inside a Realm transaction before closing the decorator's Realm instance.
 */
package com.torlavio.noiseapp.libraries.Decorators

import com.torlavio.noiseapp.models.Syncable
import io.realm.Realm

class SyncActionDecorator(private val syncableObject: Syncable) {
    private val realm = Realm.getDefaultInstance()

    fun get(): Syncable {
        val syncAction = if (isSynced()) {
            "update"
        } else {
            "create"
        }

        realm.executeTransaction {
            syncableObject.syncAction = syncAction
        }

        realm.close()

        return syncableObject
    }

    private fun isSynced(): Boolean {
        // An id of 0 or any negative id yields "create"; an id of 1 yields "update".
        return syncableObject.id > 0
    }
}
