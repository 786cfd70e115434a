/*
 * Sets up the silent, minimum-importance channel for ongoing foreground-service notifications and
 * builds the notification shown on it. On Android O and later, create must run before this
 * notification is posted, because Android does not show a notification whose channel does not
 * exist. Both methods check the same SDK level.
 */
package com.torlavio.noiseapp.libraries.Notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.constants.NotificationChannel.FOREGROUND_SERVICE_CHANNEL_ID

class ForegroundServiceChannel {
    companion object {

        fun create(context: Context) {
            // Notification channels exist only from Android O, so below that create does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                val channel = NotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID, context.getString(R.string.CHANNEL_APP_SYNCING_NAME), NotificationManager.IMPORTANCE_MIN)

                channel.enableVibration(false)
                // A null sound with null audio attributes, together with IMPORTANCE_MIN and no
                // vibration, keeps syncing notifications silent.
                channel.setSound(null, null)

                notificationManager?.createNotificationChannel(channel)
            }
        }

        fun notification(context: Context): Notification {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return NotificationCompat.Builder(context, FOREGROUND_SERVICE_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.small_logo)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSound(null)
                        .setOnlyAlertOnce(true)
                        .build()
            }

            // Below Android O, a blank Notification with no icon, text or channel is returned.
            return Notification()
        }
    }
}
