/*
 * Declares endpoints to post a message to a complaint and to mark a single message read.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface MessageApi {

    /**
     * The query asks the server to include the sender and the sender's provider in the returned
     * message. encoded = true inserts complaintId into the path as is.
     */
    @POST("complaints/{complaintId}/messages?with=sentByUser,sentByUser.provider")
    fun postCreateMessage(@Body json: JsonElement, @Path(value = "complaintId", encoded = true) complaintId: Int): Call<ApiResponse<JsonObject>>

    @PUT("messages/read/{id}")
    fun putSetMessageRead(@Path(value = "id", encoded = true) id: Int): Call<ApiResponse<JsonObject>>

}
