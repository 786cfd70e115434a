package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import androidx.core.content.ContextCompat

import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository
import com.torlavio.noiseapp.models.Recording

class SyncAudioToServer(private val context: Context): SyncJob {

    private var audioToSync = ArrayList<Recording>()

    /**
     * Uploads started and not yet answered.
     */
    private var uploadsInProgress = 0

    override var listener: SyncJobListener? = null

    /**
     * The list is reloaded on every call, because the receiver re-enters sync after the uploads
     * and must see what is still unsynced.
     */
    override fun sync() {
        audioToSync = getAudioToSync()

        if (!isReadyToSync()) {
            listener?.didFinishSync()
            return
        }
        uploadAll()
    }

    private fun uploadAll() {
        for (recording in audioToSync) {
            upload(recording)
        }
    }

    /**
     * Invalid recordings or ones without a file path are skipped silently, so no didStartSync is
     * reported for them.
     */
    private fun upload(recording: Recording) {
        if (!recording.isValid() || recording.filePath == null)
            return
        startUploadTask(recording)
    }

    private fun startUploadTask(recording: Recording) {
        listener?.didStartSync()
        uploadsInProgress++

        val resultReceiver = UploadServiceReceiver()
        val serviceIntent = Intent(context, UploadService::class.java).apply {
            this.putExtra(UploadService.RECORDING_ID_KEY, recording.id)
            this.putExtra(UploadService.RECORDING_NAME_KEY, recording.fileName)
            this.putExtra(UploadService.RECORDING_FILE_KEY, recording.filePath)
            this.putExtra(UploadService.RESULT_RECEIVER_KEY, resultReceiver)
        }
        // On Android 8 and later the started service must call startForeground within a few
        // seconds or the system stops it.
        ContextCompat.startForegroundService(context, serviceIntent)
    }

    private fun getAudioToSync(): ArrayList<Recording> {
        val recordingRepository = RecordingRepository()

        val audioToSync = ArrayList<Recording>(recordingRepository.getAllUnsyncedAudio(onlySyncedModels = true))
        recordingRepository.close()
        return audioToSync
    }

    private fun isReadyToSync(): Boolean {
        return getAudioToSync().count() > 0
    }

    /**
     * Results arrive on the main thread because the handler is bound to the main looper.
     */
    inner class UploadServiceReceiver: ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Wait for the other uploads started with this one
            if (--uploadsInProgress > 0) return
            // Keep syncing while unsynced audio remains after an upload that succeeded (code 1);
            // after a failure the rest waits for the next sync. Otherwise report completion
            if (resultCode == 1 && getAudioToSync().count() > 0) {
                sync()
                return
            }
            listener?.didFinishSync()
        }
    }

}
