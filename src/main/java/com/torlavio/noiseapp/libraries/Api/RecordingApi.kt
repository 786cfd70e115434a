package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * uploadAudio takes its URL at call time. A relative URL still resolves against APP_URL plus
 * /api/v1/, and ContentTypeInterceptor still rewrites the body's Content-Type.
 */
interface RecordingApi {

    /**
     * Upload the recording audio blob to the back end.
     */
    @POST
    fun uploadAudio(@Url url: String, @Body body: RequestBody): Call<ApiResponse<JsonObject>>

    /**
     * Generate the temporary stream token required to stream audio.
     */
    @GET("recordings/{id}/stream/generate-token")
    fun getStreamToken(@Path(value = "id", encoded = true) id: Int): Call<ApiResponse<JsonObject>>

    /**
     * Delete a recording.
     */
    @DELETE("recordings/{id}")
    fun deleteRecording(@Path(value = "id", encoded = true) id: Int): Call<ApiResponse<JsonObject>>

}
