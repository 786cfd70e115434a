/*
 * Manages the channel for case-update push notifications, builds those notifications, and
 * registers the Firebase device token with the backend. On Android O and later, create must run
 * before a notification built here is posted, because that notification names
 * PUSH_NOTIFICATION_CHANNEL_ID. registerDeviceToken fetches the token asynchronously and compares
 * it with the one kept in Session. It posts the token only when the two differ, so repeated calls
 * with an unchanged token send nothing.
 */
package com.torlavio.noiseapp.libraries.Notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.JsonObject
import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.constants.NotificationChannel.FOREGROUND_SERVICE_CHANNEL_ID
import com.torlavio.noiseapp.constants.NotificationChannel.PUSH_NOTIFICATION_CHANNEL_ID
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Session

import org.json.JSONException

class PushNotificationChannel {
    companion object {

        fun create(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                val channel = NotificationChannel(PUSH_NOTIFICATION_CHANNEL_ID, context.getString(R.string.CHANNEL_CASE_UPDATES_NAME), NotificationManager.IMPORTANCE_DEFAULT)

                // The description is the text users see for this channel in the system
                // notification settings.
                channel.description = context.getString(R.string.CHANNEL_CASE_UPDATES_DESC)

                notificationManager?.createNotificationChannel(channel)
            }
        }

        /**
         * Builds a tappable notification that shows message as its collapsed content text and in
         * full through BigTextStyle. Tapping it fires pendingIntent, and setAutoCancel removes the
         * notification afterwards.
         */
        fun notification(context: Context, pendingIntent: PendingIntent, message: String): Notification {
            // The builder starts with the foreground channel id, but setChannelId further down
            // replaces it, so the notification is posted on the push channel.
            return NotificationCompat.Builder(context, FOREGROUND_SERVICE_CHANNEL_ID)
                    .setSmallIcon(R.drawable.small_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_logo))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setLights(Color.GRAY, 500, 500)
                    .setSound(Uri.parse("android.resource://${context.packageName}/${R.raw.notification}"))
                    .setAutoCancel(true)
                    .setChannelId(PUSH_NOTIFICATION_CHANNEL_ID)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .build()
        }

        fun registerDeviceToken(context: Context) {
            val session = Session(context)
            val firebaseInstance = FirebaseInstanceId.getInstance()

            // The instance id arrives asynchronously, so all of the logic below runs in the
            // completion callback. A failed fetch is dropped, and the next registerDeviceToken
            // call tries again.
            firebaseInstance.instanceId.addOnCompleteListener(object: OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (task.isSuccessful) {
                        val token = task.result!!.token

                        // Only send the token to the backend when it changed
                        if (session.getDeviceToken() != token) {
                            // The request body is a JSON object with two fields: platform, set to
                            // AndroidApp, and token.
                            val jsonObject = JsonObject()

                            try {
                                jsonObject.addProperty("platform", "AndroidApp")
                                jsonObject.addProperty("token", token)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            // The token is stored once the backend has it, so a failed request is
                            // sent again on the next call.
                            ApiFactory.tokenApi(context).postRegisterToken(jsonObject).enqueue(object : ApiCallback<ApiResponse<JsonObject>>() {
                                override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                                    session.storeDeviceToken(token)
                                }

                                override fun failure(errorResponse: ApiErrorResponse) {
                                }
                            })
                        }
                    }
                }
            })
        }

    }
}
