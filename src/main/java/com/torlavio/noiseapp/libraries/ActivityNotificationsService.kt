/*
 * An IntentService that, on each start, asks the activity API for the activity list. It parses
 * each JSON element into an ActivityNotification with the app's Gson setup and writes the merged
 * object through RealmHelper. It then broadcasts REFRESH_NOTIFICATIONS. The service enters the
 * foreground in onCreate, before any intent is handled.
 */
package com.torlavio.noiseapp.libraries

import android.app.IntentService
import android.content.Intent

import com.google.gson.JsonArray
import com.torlavio.noiseapp.constants.Notifications
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Database.RealmHelper
import com.torlavio.noiseapp.libraries.Notifications.ForegroundServiceChannel
import com.torlavio.noiseapp.models.ActivityNotification

/**
 * Fetches the unread activity from the server, stores it and tells the case diary to refresh.
 */
class ActivityNotificationsService : IntentService("ActivityNotificationsService") {

    companion object {
        /**
         * Action of the broadcast sent after a successful fetch. Receivers must register for this
         * same string.
         */
        const val REFRESH_NOTIFICATIONS = "REFRESH_NOTIFICATIONS"
    }

    override fun onCreate() {
        super.onCreate()
        // The service enters the foreground as soon as it is created, before onHandleIntent runs.
        startForeground(Notifications.ACTIVITY_NOTIFICATIONS_SERVICE, ForegroundServiceChannel.notification(this))
    }

    override fun onHandleIntent(intent: Intent?) {
        val context = applicationContext

        // Nothing is stored or broadcast when the request fails.
        ApiFactory.activityApi(context).getActivity().enqueue(object: ApiCallback<ApiResponse<JsonArray>>() {
            // If the response's data array is null, the loop is skipped, but the refresh broadcast
            // is still sent.
            override fun success(result: ApiSuccessResponse<ApiResponse<JsonArray>>) {
                val gson = GsonHelper().gson
                result.data.data?.forEach {
                    val notification = gson.fromJson(it, ActivityNotification::class.java)
                    // The object written is the one getMergedObject returns, not the raw parsed
                    // item.
                    RealmHelper.update(context, notification.getMergedObject(context))
                }
                context.sendBroadcast(Intent(REFRESH_NOTIFICATIONS))
            }

            override fun failure(errorResponse: ApiErrorResponse) {}
        })
    }
}
