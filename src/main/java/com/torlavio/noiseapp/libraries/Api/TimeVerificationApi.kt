/*
 * Retrofit endpoint that fetches server-time with no parameters and expects a JSON object reply.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET

interface TimeVerificationApi {

  @GET("server-time")
  fun getServerTime(): Call<ApiResponse<JsonObject>>

}
