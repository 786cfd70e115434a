/*
 * Declares two bodiless POST endpoints, one for signing the terms of service and one for the
 * reasonable-use conditions.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.POST

interface LicenceApi {

    @POST("licences/tos")
    fun postSignTerms(): Call<ApiResponse<JsonObject>>

    @POST("licences/reasonable-use")
    fun postSignConditions(): Call<ApiResponse<JsonObject>>

}
