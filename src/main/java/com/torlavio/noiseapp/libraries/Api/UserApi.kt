/*
 * Retrofit declarations for the user account calls: login, account creation, profile and address
 * updates, session lookup, blocked and email checks, and logout. Every path value is marked
 * encoded, so Retrofit inserts it as given, without percent-encoding.
 */
package com.torlavio.noiseapp.libraries.Api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlavio.noiseapp.models.User
import com.torlavio.noiseapp.models.UserAuth
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface UserApi {

  @POST("users/login")
  fun postLogin(@Body userAuth: UserAuth): Call<ApiResponse<JsonObject>>

  @POST("users")
  fun postCreateAccount(@Body json: JsonElement): Call<ApiResponse<JsonElement>>

  /**
   * Both updates, here and for addresses, are sent as POST with _method=PUT in the query string
   * rather than as a PUT request.
   */
  @POST("users/{userId}?_method=PUT")
  fun postUpdateUser(@Body user: User, @Path(value = "userId", encoded = true) userId: Int): Call<ApiResponse<JsonObject>>

  /**
   * Because encoded is set, the caller must escape any characters in the email that the path needs
   * escaped.
   */
  @GET("sso/email-exists/{email}")
  fun getEmailExists(@Path(value = "email", encoded = true) email: String): Call<ApiResponse<Boolean>>

  @POST("users/{userId}/addresses")
  fun postCreateAddress(@Body json: JsonElement, @Path(value = "userId", encoded = true) userId: Int): Call<ApiResponse<JsonObject>>

  @POST("users/{userId}/addresses/{addressId}?_method=PUT")
  fun postUpdateAddress(@Body json: JsonElement, @Path(value = "userId", encoded = true) userId: Int, @Path(value = "addressId", encoded = true) addressId: Int): Call<ApiResponse<JsonObject>>

  @GET("users/session")
  fun getSession(): Call<ApiResponse<JsonObject>>

  @GET("users/{userId}/is-blocked")
  fun getIsBlocked(@Path(value = "userId", encoded = true) userId: Int): Call<ApiResponse<Boolean>>

  /**
   * The logout reply is typed Any instead of being wrapped in ApiResponse.
   */
  @GET("users/logout")
  fun getLogout(): Call<Any>

}
