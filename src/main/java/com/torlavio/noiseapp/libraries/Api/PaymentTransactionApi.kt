/*
 * Declares endpoints to create a payment transaction and to update one by id. Neither call sends a
 * request body.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PaymentTransactionApi {

    @POST("payment-transactions")
    fun postCreatePaymentTransaction(): Call<ApiResponse<JsonObject>>

    /**
     * encoded = true puts the id into the path as is.
     */
    @PUT("payment-transactions/{id}")
    fun putUpdatePaymentTransaction(@Path(value = "id", encoded = true) id: Int): Call<ApiResponse<JsonObject>>

}
