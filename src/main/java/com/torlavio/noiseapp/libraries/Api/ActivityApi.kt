/*
 * Declares Retrofit endpoints for fetching unread activity and marking activity read. Both
 * mark-read calls post to the same path, one with a JSON body and one with none.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ActivityApi {

    /**
     * Get new activity.
     */
    @GET("activity?where=read=false")
    fun getActivity(): Call<ApiResponse<JsonArray>>

    /**
     * Set activity as read.
     */
    @POST("activity/read")
    fun postSetComplaintRead(@Body json: JsonElement): Call<ApiResponse<JsonObject>>

    /**
     * Set all activity as read.
     */
    @POST("activity/read")
    fun postSetAllRead(): Call<ApiResponse<JsonObject>>
}
