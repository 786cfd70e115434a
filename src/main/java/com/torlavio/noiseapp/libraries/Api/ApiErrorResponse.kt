package com.torlavio.noiseapp.libraries.Api

/**
 * Failure details handed to ApiCallback.failure. Both fields may be null at once.
 */
data class ApiErrorResponse (

        // Message can be null in model validation errors.
        val message: String?,

        // If there are validation errors the field name is in the key and the first message is accessible, e.g. errors['title'].get(0)
        val errors: Map<String, Array<String>>?

)
