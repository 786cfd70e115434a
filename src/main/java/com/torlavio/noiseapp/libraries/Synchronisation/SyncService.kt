/*
 * Runs one sync pass as a foreground service. Each handled intent starts a chain that pushes
 * models to the server, then pulls models from it, then pushes audio. Each step goes through
 * SyncDispatcher and starts the next one from its onFinish callback. Listeners get SYNC_STARTED
 * when the first step starts and SYNC_FINISHED when the audio step ends.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.app.IntentService
import android.content.Intent

import com.torlavio.noiseapp.constants.Notifications

import com.torlavio.noiseapp.libraries.Notifications.ForegroundServiceChannel

class SyncService : IntentService("SyncService") {

    companion object {
        const val SYNC_STARTED = "SYNC_STARTED"
        const val SYNC_FINISHED = "SYNC_FINISHED"
        const val CLEAR_QUEUED = "CLEAR_QUEUED"

        /**
         * Shared by every instance. It is set in onCreate and cleared both in onDestroy and when
         * the audio step finishes.
         */
        private var isRunning = false
    }

    override fun onCreate() {
        super.onCreate()
        // An instance created while the flag is set stops itself without entering the foreground.
        if(!isRunning) {
            isRunning = true
            startForeground(Notifications.SYNC_SERVICE, ForegroundServiceChannel.notification(this))
        } else {
            stopSelf()
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // CLEAR_QUEUED true empties the stored queue of syncing objects before the chain starts; a
        // null intent or a missing extra leaves the queue as it is.
        if(intent?.getBooleanExtra(CLEAR_QUEUED, false) == true) {
            SyncStatus(this).objectsSyncing = emptyList()
        }
        start()
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
    }

    fun syncAudioToServer() {
        SyncDispatcher(this).dispatch(SyncAudioToServer(this), object: SyncCallback{
            override fun onStart() {}
            override fun onFinish() {
                isRunning = false
                sendBroadcast(Intent(SYNC_FINISHED))
            }

        })
    }

    fun syncModelsFromServer() {
        SyncDispatcher(this).dispatch(SyncModelsFromServer(this), object: SyncCallback{
            override fun onStart() {}
            override fun onFinish() {
                syncAudioToServer()
            }
        })
    }

    fun syncModelsToServer() {
        SyncDispatcher(this).dispatch(SyncModelsToServer(this), object: SyncCallback{
            override fun onStart() {
                sendBroadcast(Intent(SYNC_STARTED))
            }
            override fun onFinish() {
                syncModelsFromServer()
            }
        })
    }

    fun start() {
        syncModelsToServer()
    }
}
