/*
 * Joins a sync job to a callback: the dispatcher becomes the job's listener, marks the shared
 * SyncStatus started or stopped, and passes each event on to the callback.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context

class SyncDispatcher(private val context: Context): SyncJobListener {
    private var syncCallback: SyncCallback? = null
    private val syncStatus = SyncStatus(context)

    /**
     * The callback and listener are set before sync() because a job may report start or finish
     * before that call returns.
     */
    fun dispatch(syncJob: SyncJob, syncCallback: SyncCallback): SyncDispatcher {
        this.syncCallback = syncCallback
        syncJob.listener = this
        syncJob.sync()
        return this
    }

    override fun didStartSync() {
        syncStatus.start()
        syncCallback?.onStart()
    }

    override fun didFinishSync() {
        syncStatus.stop()
        syncCallback?.onFinish()
    }

}
