/*
 * Uploads one recording's audio file per intent as a foreground service. onHandleIntent reads the
 * receiver, recording id, file path and name from the extras, builds the upload path and sends the
 * file through the recording API, then blocks until the callback answers. On success, the local
 * recording is marked uploaded, the file is deleted and the receiver gets 1; on failure, the
 * receiver gets -1. Both paths clear the shared isRunning flag and leave the foreground.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import android.os.ResultReceiver

import com.google.gson.JsonObject
import com.torlavio.noiseapp.constants.Notifications
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Notifications.ForegroundServiceChannel
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository
import com.torlavio.noiseapp.models.Recording

import java.io.File
import java.util.concurrent.CountDownLatch

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call

class UploadService : IntentService("UploadService") {

    companion object {
        const val RESULT_RECEIVER_KEY = "RESULT_RECEIVER_KEY"
        const val RECORDING_ID_KEY = "RECORDING_ID_KEY"
        const val RECORDING_FILE_KEY = "RECORDING_FILE_KEY"
        const val RECORDING_NAME_KEY = "RECORDING_NAME_KEY"

        /**
         * Shared by every instance; it keeps a second instance from entering the foreground in
         * onCreate.
         */
        private var isRunning = false
    }

    override fun onCreate() {
        super.onCreate()
        if(!isRunning) {
            isRunning = true
            startForeground(Notifications.UPLOAD_SERVICE, ForegroundServiceChannel.notification(this))
        } else {
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_NOT_STICKY: after killing the process, the system does not recreate the service
        // unless new intents are pending.
        return START_NOT_STICKY
    }

    override fun onHandleIntent(intent: Intent?) {
        val resultReceiver: ResultReceiver? = intent!!.getParcelableExtra(RESULT_RECEIVER_KEY)
        // A missing id falls back to -1. The name and path extras must be present, or the !!
        // throws.
        val recordingId: Int = intent.getIntExtra(RECORDING_ID_KEY, -1)
        val recordingFilePath: String? = intent.getStringExtra(RECORDING_FILE_KEY)
        val recordingName: String? = intent.getStringExtra(RECORDING_NAME_KEY)
        val url: String = generateUploadUrl(recordingId, recordingName!!)
        val file = File(recordingFilePath!!)
        // A missing file ends the method with no call and no answer to the receiver.
        if(file.exists()) {
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("audio/*"), file)
            val recordingApi = ApiFactory.recordingApi(applicationContext)
            val uploadRecording: Call<ApiResponse<JsonObject>> = recordingApi.uploadAudio(url, requestBody)

            // The call runs asynchronously; this method waits for its result, so the service lives
            // until the upload ends.
            val answered = CountDownLatch(1)
            uploadRecording.enqueue(object: ApiCallback<ApiResponse<JsonObject>>(){
                override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                    try { onUploadSuccess(recordingId, file, resultReceiver) } finally { answered.countDown() }
                }

                override fun failure(errorResponse: ApiErrorResponse) {
                    try { onUploadFailure(resultReceiver) } finally { answered.countDown() }
                }
            })
            answered.await()
        }
    }

    private fun generateUploadUrl(recordingId: Int, recordingName: String): String {
        // Id 7 and name a.wav give recordings/7?_method=PUT&audio=a.wav; the name is inserted as
        // given.
        return "recordings/$recordingId?_method=PUT&audio=$recordingName"
    }

    private fun removeAudioFile(file: File) {
        file.delete()
    }

    private fun getRecording(recordingId: Int): Recording? {
        val recordingRepository = RecordingRepository()
        return recordingRepository.getOne(recordingId)
    }

    fun onUploadFailure(resultReceiver: ResultReceiver?) {
        // The receiver gets result code -1 and no bundle; a null receiver is skipped.
        resultReceiver?.send(-1, null)
        isRunning = false
        // true also removes the foreground notification.
        stopForeground(true)
    }

    fun onUploadSuccess(recordingId: Int, file: File, resultReceiver: ResultReceiver?) {
        // A recording no longer stored locally has nothing to mark; the file still goes and the
        // receiver is still told.
        val recording = getRecording(recordingId)
        val recordingRepository = RecordingRepository()
        if (recording != null) recordingRepository.setAudioUploaded(recording)
        removeAudioFile(file)
        // Result code 1 tells the receiver the upload succeeded.
        resultReceiver?.send(1, null)
        isRunning = false
        stopForeground(true)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Returning null means clients cannot bind; the service can only be started.
        return null
    }
}
