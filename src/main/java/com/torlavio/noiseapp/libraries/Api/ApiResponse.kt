package com.torlavio.noiseapp.libraries.Api

import com.google.gson.annotations.SerializedName

/**
 * Envelope parsed from both success and error bodies. Gson leaves absent keys null, hence every
 * field is nullable.
 */
data class ApiResponse<T> (

        @SerializedName("success")
        val success: Boolean?,

        // If there are validation errors the field name is in the key and the first message is accessible, e.g. errors['title'].get(0)
        @SerializedName("errors")
        val errors: Map<String, Array<String>>?,

        // Message can be null in model validation errors.
        @SerializedName("message")
        val message: String?,

        // The T can be anything you want it to be.
        @SerializedName("data")
        val data: T?

        )
