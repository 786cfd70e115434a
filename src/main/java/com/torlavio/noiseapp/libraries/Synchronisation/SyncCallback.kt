/*
 * Receives start and finish notices of a sync run, as relayed by SyncDispatcher.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

interface SyncCallback {

    fun onStart()
    fun onFinish()

}
