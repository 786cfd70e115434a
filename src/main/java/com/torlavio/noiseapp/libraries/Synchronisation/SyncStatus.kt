package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context

import com.torlavio.noiseapp.libraries.Repositories.RevisionRepository

class SyncStatus(context: Context) {

    private val syncStore = SyncStore(context)

    /**
     * False when the key was never stored.
     */
    val isSyncing: Boolean
        get() = if(syncStore.get("IsSyncing") != null) syncStore.get("IsSyncing") as Boolean else false

    /**
     * Stored under the key "MaxRevision"; 0 when absent.
     */
    var currentRevision: Int
        get() = syncStore.get("MaxRevision") as Int? ?: 0
        set(value) { syncStore.set("MaxRevision", value) }

    /**
     * Stored as one comma-separated string, because the store writes only Int, Boolean and String.
     */
    var objectsSyncing: List<String>
        get() {
            if(syncStore.get("ObjectsSyncing") != null) return (syncStore.get("ObjectsSyncing") as String).split(",").filter { it.isNotEmpty() }
            return emptyList()
        }
        set(value) { syncStore.set("ObjectsSyncing", value.joinToString(",")) }

    fun appendObjectsSyncing(objectsToSync: List<String>) {
        // Appends without removing duplicates: ["a"] plus ["a","b"] stores ["a","a","b"].
        objectsSyncing = objectsSyncing + objectsToSync
    }

    fun isClientOutdated(): Boolean {
        val revisionRepository = RevisionRepository()
        // Any stored revision counts as outdated; the repository is closed before returning.
        val isOutdated = revisionRepository.getAll().isNotEmpty()
        revisionRepository.close()
        return isOutdated
    }

    fun start() {
        syncStore.set("IsSyncing", true)
    }

    fun stop() {
        syncStore.set("IsSyncing", false)
    }

}
