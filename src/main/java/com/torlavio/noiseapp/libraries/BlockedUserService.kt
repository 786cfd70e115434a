package com.torlavio.noiseapp.libraries

import android.app.IntentService
import android.content.Intent

import com.torlavio.noiseapp.constants.Notifications
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Auth.Auth
import com.torlavio.noiseapp.libraries.Notifications.ForegroundServiceChannel

/**
 * Asks the server whether the signed-in user is blocked and stores the answer.
 */
class BlockedUserService : IntentService("BlockedUserService") {

    override fun onCreate() {
        super.onCreate()
        startForeground(Notifications.BLOCKED_USER_SERVICE, ForegroundServiceChannel.notification(this))
    }

    override fun onHandleIntent(intent: Intent?) {
        val context = applicationContext
        // A push can start this while nobody is signed in.
        val user = Auth.getCurrentUser(context) ?: return

        // The stored status is kept when the request fails.
        ApiFactory.userApi(context).getIsBlocked(user.id).enqueue(object: ApiCallback<ApiResponse<Boolean>>() {
            override fun success(result: ApiSuccessResponse<ApiResponse<Boolean>>) {
                Auth.setBlockedStatus(context, result.data.data == true)
            }

            override fun failure(errorResponse: ApiErrorResponse) {}
        })
    }
}
