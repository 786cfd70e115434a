/*
 * Fetches the server's current time and hands it to a RecordingVerifierListener. The request only
 * goes out when the device is online; on failure the listener receives -1 instead, and offline it
 * is never called.
 */
package com.torlavio.noiseapp.libraries;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Api.NetworkStatus;

public class RecordingVerifier {

    private RecordingVerifierListener listener;
    private Activity activity;

    public RecordingVerifier(RecordingVerifierListener listener, Activity activity) {
        this.activity = activity;
        this.listener = listener;
    }

    public void verifyRecordingAsynchronously() {
        // The task only starts the request from a background thread; the enqueued call itself
        // completes asynchronously.
        new RecordingVerifierTask().execute();
    }

    public void fetchVerificationToken() {
        if (NetworkStatus.Factory.isOnline(this.activity)) {
            ApiFactory.INSTANCE.timeVerificationApi(this.activity).getServerTime()
                    .enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                @Override
                public void success(ApiSuccessResponse<ApiResponse<JsonObject>> result) {
                    // The timestamp sits in the data object of the response body; a body without
                    // that key throws here rather than reaching failure.
                    long timestamp = result.getData().getData().get("timestamp").getAsLong();
                    listener.didReceiveServerTimestamp(timestamp);
                }

                @Override
                public void failure(ApiErrorResponse error) {
                    // Any error response is reported as -1.
                    listener.didReceiveServerTimestamp(-1L);
                }
            });
        }
    }

    private class RecordingVerifierTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            fetchVerificationToken();
            return null;
        }
    }
}
