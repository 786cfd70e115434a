package com.torlavio.noiseapp.libraries.Api

import android.app.Activity
import android.widget.Toast
import java.util.NoSuchElementException

class ApiResponseHandler {

    companion object Factory {

        /**
         * Display a toast with the first API error or general error message if there isn't one.
         */
        fun toastFromErrors(errorResponse: ApiErrorResponse, activity: Activity) {

            // Attempt to find the first error message.
            val firstError = try {
                // Takes the first message of the first field. An empty map or an empty message
                // list throws NoSuchElementException, which falls back to message.
                if (errorResponse.errors != null) {
                    errorResponse.errors.entries.first().value.first()
                } else {
                    errorResponse.message
                }
            }

            // When the errors are empty, fall back to the general message.
            catch (e: NoSuchElementException) {
                errorResponse.message
            }

            // If there is an error message to show, toast it.
            if (firstError != null) {
                // Nothing is shown when neither errors nor message provide any text.
                Toast.makeText(activity, firstError, Toast.LENGTH_SHORT).show()
            }

        }

    }

}
