/*
 * Fills in a recording's noiseComplaintId by finding the complaint whose object id equals the
 * recording's parentId and writing that complaint's id inside a Realm transaction; when no
 * complaint matches, the recording comes back unchanged.
 */
package com.torlavio.noiseapp.libraries.Decorators

import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository
import com.torlavio.noiseapp.models.Recording
import io.realm.Realm

class RecordingToComplaintDecorator(private val recording: Recording) {
    private val realm = Realm.getDefaultInstance()
    private val complaintRepository = ComplaintRepository()

    fun get(): Recording {
        val parentId = recording.parentId
        val complaint = complaintRepository.getByObjectId(parentId)

        if (complaint != null) {
            realm.executeTransaction {
                recording.noiseComplaintId = complaint.id
            }
        }

        realm.close()

        return recording
    }
}
