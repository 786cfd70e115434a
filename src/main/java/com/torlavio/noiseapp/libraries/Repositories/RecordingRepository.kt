/*
 * Reads and writes Recording objects in the default Realm, mostly through one instance opened when
 * the repository is built and held until close() is called. Queries on that instance return live
 * results or managed objects tied to it, so callers finish with them before close(). A recording
 * with id 0 counts as not yet synced: getAllUnsynced turns such recordings into complaints and
 * then into sync actions. getAllUnsyncedAudio finds recordings with a file path but no
 * audioFilename, and setAudioUploaded fills that field in.
 */
package com.torlavio.noiseapp.libraries.Repositories

import com.torlavio.noiseapp.libraries.Decorators.RecordingToComplaintMapper
import com.torlavio.noiseapp.libraries.Decorators.SyncActionMapper
import com.torlavio.noiseapp.models.Recording
import com.torlavio.noiseapp.models.Syncable
import io.realm.Realm
import io.realm.RealmResults
import java.util.Calendar
import java.util.Date

class RecordingRepository {

    private val realm = Realm.getDefaultInstance()

    fun getOne(id: Int): Recording? {
        return realm.where(Recording::class.java).equalTo("id", id).findFirst()
    }

    fun getTotalRecordings(): Int {
        return Realm.getDefaultInstance().use {
            it.where(Recording::class.java).findAll().count()
        }
    }

    fun getAll(): RealmResults<Recording> {
        return realm.where(Recording::class.java).findAll()
    }

    fun getAllCreatedToday(): RealmResults<Recording> {
        val today = Calendar.getInstance()
        today.time = Date()
        // Clearing the time fields gives local midnight, so at 15:42 the query keeps recordings
        // created at or after 00:00:00.000 today.
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        return realm.where(Recording::class.java).greaterThanOrEqualTo("createdAt", today.time).findAll()
    }

    fun getAllUnsynced(): Array<Syncable> {
        // Recordings with id 0 have not been assigned a server id yet
        val recordings = realm.where(Recording::class.java).equalTo("id", 0).findAll()
        val syncables = RecordingToComplaintMapper().map(recordings.toTypedArray())
        return SyncActionMapper().map(syncables)
    }

    fun update(recording: Recording) {
        realm.executeTransaction { realm ->
            realm.copyToRealmOrUpdate(recording)
        }
    }

    fun setAudioUploaded(recording: Recording) {
        realm.executeTransaction {
            // Realm only lets a managed object change inside a write transaction; copying fileName
            // into audioFilename drops the recording from getAllUnsyncedAudio.
            recording.audioFilename = recording.fileName
        }
    }

    fun getByObjectId(objectId: String): Recording {
        return Realm.getDefaultInstance().use {
            it.where(Recording::class.java).equalTo("objectId", objectId).findFirst()!!
        }
    }

    fun getAllUnsyncedAudio(onlySyncedModels: Boolean): RealmResults<Recording> {
       return Realm.getDefaultInstance().use {
           var recordings = if (onlySyncedModels) {
               it.where(Recording::class.java).notEqualTo("id", 0).findAll()
           } else {
               // id >= 0 keeps every recording with a non-negative id, synced or not.
               it.where(Recording::class.java).greaterThanOrEqualTo("id", 0).findAll()
           }
           // Narrows to recordings that have a local file path but no uploaded audio filename.
           recordings.where().isNull("audioFilename").isNotNull("filePath").findAll()
        }
    }

    fun close() {
        realm.close()
    }
}
