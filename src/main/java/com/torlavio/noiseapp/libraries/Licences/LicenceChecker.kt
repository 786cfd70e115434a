/*
 * Takes the user through the legal agreements one at a time. If the terms are unsigned it shows
 * the terms dialog; otherwise, if the conditions of reasonable use are unsigned, it shows that
 * dialog. Once both are signed, it opens the complaints list when navigateOnSuccess is true. Each
 * successful signing logs the user in again with the returned data and then re-runs the check.
 */
package com.torlavio.noiseapp.libraries.Licences

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Auth.Auth

class LicenceChecker {

    fun checkAllAgreements(context: Activity, navigateOnSuccess: Boolean) {
        val callback = object : ApiCallback<ApiResponse<JsonObject>>() {
            override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                Auth.login(context, result.data?.data)

                // check agreements again after logging in in order to continue
                checkAllAgreements(context, navigateOnSuccess)
            }

            // A failed signing request ends the chain here, and nothing re-runs the check.
            override fun failure(errorResponse: ApiErrorResponse) { }
        }

        val licenceDialog = LicenceDialog()

        when {
            !Auth.hasSignedTerms(context) -> licenceDialog.launchTermsAcceptance(context, callback)
            !Auth.hasSignedConditionsOfReasonableUse(context) -> licenceDialog.launchReasonableUseAcceptance(
                    context,
                    callback
            )
            // finish onBoarding process by navigating to the case diary
            navigateOnSuccess -> navigateToCaseDiary(context)
        }
    }

    private fun navigateToCaseDiary(context: Activity) {
        val intent = Intent(context, ComplaintsListActivity::class.java)
        // These flags clear the existing task so the complaints list becomes its only activity;
        // finish then closes the calling activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
        context.finish()
    }
}
