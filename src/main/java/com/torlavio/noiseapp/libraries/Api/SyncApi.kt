/*
 * Retrofit endpoint that posts a caller-built JSON body to sync and expects a JSON object in
 * ApiResponse.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SyncApi {

  @POST("sync")
  fun postSync(@Body json: JsonElement): Call<ApiResponse<JsonObject>>

}
