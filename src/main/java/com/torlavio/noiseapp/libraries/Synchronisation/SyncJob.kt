/*
 * A sync task that reports progress to an assignable listener once sync() runs.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

interface SyncJob {

    var listener: SyncJobListener?

    fun sync()

}
