/*
 * Retrofit endpoint that fetches providers, sending each map entry as a query parameter.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ServiceProviderApi {

  @GET("providers")
  fun getAll(@QueryMap options: Map<String,String>): Call<ApiResponse<JsonArray>>

}
