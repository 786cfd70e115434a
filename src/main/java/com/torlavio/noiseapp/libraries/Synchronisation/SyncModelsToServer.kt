/*
 * Sends locally unsynced complaints and recordings to the server as one revision. The server's
 * reply is stored as a Revision for SyncModelsFromServer to apply. sync() runs only when no sync
 * is in progress and the client is not outdated; otherwise it reports finish at once. The ids it
 * sends go onto the shared objectsSyncing list, so later runs skip them until that list is cleared
 * on failure or when a revision is applied. The request is asynchronous, so didFinishSync comes
 * from the API callback.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context

import com.google.gson.JsonObject
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository
import com.torlavio.noiseapp.libraries.Repositories.RevisionRepository
import com.torlavio.noiseapp.models.Revision
import com.torlavio.noiseapp.models.Syncable

class SyncModelsToServer(private val context: Context): SyncJob {

    override var listener: SyncJobListener? = null

    private val syncStatus = SyncStatus(context)
    private val syncSerialisation = SyncSerialisation()

    override fun sync() {
        if (!isReadyToSync()) {
            listener?.didFinishSync()
            return
        }
        listener?.didStartSync()

        val instance = this

        val apiCallback = object : ApiCallback<ApiResponse<JsonObject>>() {
            override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                val data = result.data!!.data!!

                // The reply is only stored here; models are updated later, when
                // SyncModelsFromServer reads the stored revisions.
                instance.storeRevision(data)
                instance.listener?.didFinishSync()
            }

            override fun failure(errorResponse: ApiErrorResponse) {
                // Clearing the in-flight ids lets the next run send the same objects again.
                syncStatus.objectsSyncing = emptyList()

                listener?.didFinishSync()
            }
        }

        // Objects are marked as in flight before the request is sent, so a run started while it is
        // pending filters them out.
        val objectsToSync = getObjectsToSync()
        syncStatus.appendObjectsSyncing(objectsToSync.map { it.objectId })
        val rawBody = createRevisionParams(objectsToSync)

        val api = ApiFactory.syncApi(context)
        api.postSync(rawBody).enqueue(apiCallback)
    }

    /**
     * Collects unsynced complaints and recordings, minus any whose objectId is already in flight.
     * For example, unsynced ids a, b and c with objectsSyncing [b] give a and c.
     */
    private fun getObjectsToSync(): Array<Syncable> {
        val complaintRepository = ComplaintRepository()
        val recordingRepository = RecordingRepository()

        val complaintsUnsynced = complaintRepository.getAllUnsynced()
        val recordingsUnsynced = recordingRepository.getAllUnsynced()

        complaintRepository.close()
        recordingRepository.close()

        // Both arrays are spread into one list, complaints first, then converted back to an array
        // for filtering.
        val objectsUnsynced = listOf(*complaintsUnsynced, *recordingsUnsynced).toTypedArray()

        val objectsSyncing = syncStatus.objectsSyncing

        return objectsUnsynced.filter {
            !objectsSyncing.contains(it.objectId)
        }.toTypedArray()
    }

    /**
     * The body pairs the changesets JSON string with the client's current revision, so the server
     * can tell which revision the client last applied.
     */
    private fun createRevisionParams(objects: Array<Syncable>): JsonObject {
        val changesets = syncSerialisation.serialiseChangesets(objects)
        val currentRevision = syncStatus.currentRevision
        return syncSerialisation.serialiseRevision(currentRevision, changesets)
    }

    private fun storeRevision(responseData: JsonObject) {
        val revision = Revision(responseData.toString())
        val revisionRepository = RevisionRepository()
        revisionRepository.create(revision)
        revisionRepository.close()
    }

    /**
     * Both checks read the shared SyncStatus; an outdated client sends nothing until that state
     * changes.
     */
    private fun isReadyToSync(): Boolean {
        val notSyncing = !syncStatus.isSyncing
        val clientUpToDate = !syncStatus.isClientOutdated()
        return notSyncing && clientUpToDate
    }

}
