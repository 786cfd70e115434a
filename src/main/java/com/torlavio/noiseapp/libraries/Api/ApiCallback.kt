package com.torlavio.noiseapp.libraries.Api

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every outcome reaches either success or failure. Transport errors and unparsable error bodies
 * become an ApiErrorResponse rather than an exception.
 */
abstract class ApiCallback<T> : Callback<T> {

    // The request was unsuccessful.
    abstract fun failure(errorResponse: ApiErrorResponse)

    // The request was successful.
    abstract fun success(result: ApiSuccessResponse<T>)

    // This is the error we will return if no error message is received from the API but the request is unsuccessful.
    private val defaultErrorResponse = ApiErrorResponse("The Noise App API request was unsuccessful.", null)

    // Error response for when there is no network connection.
    private val noNetworkErrorResponse = ApiErrorResponse("Please connect to the internet to use this feature.", null)

    // This function is called when there's a response from the API.
    override fun onResponse(call: Call<T>, response: Response<T>) {

        // When the request is successful the body is resolved and the success() function is called.
        if (response.isSuccessful) {
            // The cast is unchecked, so a successful response with an empty body passes null
            // through as T.
            @Suppress("UNCHECKED_CAST")
            success(ApiSuccessResponse(response.body() as T))
        }

        // When the request is unsuccessful we attempt to resolve an error message from the incoming API response.
        else {

            // Only JsonSyntaxException is caught. An empty error body parses to null, which gives
            // a failure with both message and errors null.
            try {

                // Build a generic error response type we know is returned from the server.
                val errorResponseDatatype = object : TypeToken<ApiResponse<Any>>() {}.type

                // Parse the error response body as json and add the required fields to the error object.
                val errorResponseBody: ApiResponse<Any>? = Gson().fromJson(response.errorBody()?.charStream(), errorResponseDatatype)
                failure(ApiErrorResponse(errorResponseBody?.message, errorResponseBody?.errors))

            }

            // When json cannot be parsed from the incoming response but the request was unsuccessful.
            catch (jsonSyntaxException: JsonSyntaxException) {
                failure(defaultErrorResponse)
            }

        }
    }

    // This function is called when for some reason the api call fails on the client callback.
    override fun onFailure(call: Call<T>, t: Throwable) {
        // NoNetworkException is thrown before sending when the device is offline. Any other
        // throwable, such as a timeout, gets the generic message.
        if (t is NoNetworkException) {
            failure(noNetworkErrorResponse)
        } else {
            failure(defaultErrorResponse)
        }
    }

}
