/*
 * Reads and writes the current user's sync state through SyncStore: a syncing flag, the current
 * revision and the queue of object names being synced. When nothing is stored, these read as
 * false, 0 and an empty list.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context

import com.torlavio.noiseapp.constants.SyncKeys

import com.torlavio.noiseapp.libraries.Repositories.RevisionRepository

class SyncStatus(context: Context) {

    private val syncStore = SyncStore(context)

    val isSyncing: Boolean
        get() = if(syncStore.get(SyncKeys.IS_SYNCING) != null) syncStore.get(SyncKeys.IS_SYNCING) as Boolean else false

    var currentRevision: Int
        get() = syncStore.get(SyncKeys.CURRENT_REVISION) as Int? ?: 0
        set(value) { syncStore.set(SyncKeys.CURRENT_REVISION, value) }

    /**
     * Stored as one comma-separated string, because the store writes only Int, Boolean and String.
     */
    var objectsSyncing: List<String>
        get() {
            // Empty pieces are dropped, so a stored "" reads back as an empty list and "a,b" as
            // [a, b].
            if(syncStore.get(SyncKeys.OBJECTS_SYNCING) != null) return (syncStore.get(SyncKeys.OBJECTS_SYNCING) as String).split(",").filter { it.isNotEmpty() }
            return emptyList()
        }
        set(value) { syncStore.set(SyncKeys.OBJECTS_SYNCING, value.joinToString(",")) }

    fun appendObjectsSyncing(objectsToSync: List<String>) {
        // Reads and rewrites the whole string; names already queued are kept, so duplicates can
        // build up.
        objectsSyncing = objectsSyncing + objectsToSync
    }

    fun isClientOutdated(): Boolean {
        val revisionRepository = RevisionRepository()
        // Any revision row held locally counts as outdated.
        val isOutdated = revisionRepository.getAll().isNotEmpty()
        revisionRepository.close()
        return isOutdated
    }

    fun start() {
        syncStore.set(SyncKeys.IS_SYNCING, true)
    }

    fun stop() {
        syncStore.set(SyncKeys.IS_SYNCING, false)
    }

}
