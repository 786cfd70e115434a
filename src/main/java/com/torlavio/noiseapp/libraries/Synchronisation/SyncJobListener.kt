/*
 * Receives job events; the shown jobs may report finish without a preceding start.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

interface SyncJobListener {

    fun didStartSync()

    fun didFinishSync()
}
