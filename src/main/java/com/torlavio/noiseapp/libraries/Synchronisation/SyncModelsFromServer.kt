/*
 * Applies server revisions that were stored locally to the local database. sync() loads every
 * stored Revision and turns each one's changesets into model changes. Each model is merged, then
 * written or deleted. The revision's max_revision then becomes the current revision, and the
 * revision is deleted. The job is skipped, reporting only finish, while the shared SyncStatus says
 * a sync is running. Changes are not written when no user is signed in.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context

import com.torlavio.noiseapp.libraries.Auth.Auth
import com.torlavio.noiseapp.libraries.Database.RealmHelper
import com.torlavio.noiseapp.libraries.Repositories.RevisionRepository
import com.torlavio.noiseapp.models.Changeset
import com.torlavio.noiseapp.models.Revision

class SyncModelsFromServer(private val context: Context): SyncJob {
    private val syncSerialisation = SyncSerialisation()
    private val syncStatus = SyncStatus(context)
    override var listener: SyncJobListener? = null

    override fun sync() {
        if (!isReadyToSync()) {
            listener?.didFinishSync()
            return
        }
        listener?.didStartSync()

        val revisionRepository = RevisionRepository()
        val revisions = revisionRepository.getAll()
        for (revision in revisions) {
            updateAllModelsForRevision(revision)
        }
        // The repository is closed only after the loop, because each revision is applied and
        // deleted inside it.
        revisionRepository.close()
        listener?.didFinishSync()
    }


    /**
     * Invalid revisions are skipped and stay stored.
     */
    private fun updateAllModelsForRevision(revision: Revision) {
        if (!revision.isValid()) {
            return
        }
        val revisionChangeset = revision.changeset
        val changesets = syncSerialisation.deserialiseChangesets(revisionChangeset)
        for (changeset in changesets) {
            updateModelForChangeset(changeset)
        }
        // The revision becomes current and is deleted only after all its changesets are applied,
        // so an exception while applying leaves it stored.
        setCurrentRevision(revisionChangeset)

        val revisionRepository = RevisionRepository()
        revisionRepository.delete(revision)
        revisionRepository.close()
    }

    private fun setCurrentRevision(changeset: String) {
        if ( Auth.getCurrentUser(context) == null)
            return

        // A changeset without max_revision leaves the current revision unchanged.
        val currentRevision = syncSerialisation.deserialiseChangesetRevision(changeset) ?: return
        syncStatus.currentRevision = currentRevision
        // Clearing the in-flight ids lets SyncModelsToServer send those objects again if they are
        // still unsynced.
        syncStatus.objectsSyncing = emptyList()
    }

    private fun updateModelForChangeset(changeset: Changeset) {
        val model = syncSerialisation.mapToObject(changeset.data, changeset.modelType)
        val mergedModel = model.getMergedObject(context)

        // The merge runs before this check, so for a signed-out user the merged model is built and
        // then discarded without being written.
        if (Auth.getCurrentUser(context) == null)
            return

        val syncAction = changeset.syncAction
        // Any other action, including a null one, is written as an update.
        if (syncAction == "delete") {
            RealmHelper.removeAll(context, mergedModel)
            return
        }
        RealmHelper.update(context, mergedModel)
    }

    private fun isReadyToSync(): Boolean {
        return !syncStatus.isSyncing
    }
}
