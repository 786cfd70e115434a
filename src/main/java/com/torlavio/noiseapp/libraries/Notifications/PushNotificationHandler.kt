/*
 * Turns one push message into app work. handle starts the sync, activity-notifications and
 * blocked-user services with startForegroundService, then posts a notification. Where a tap on
 * that notification leads depends on whether the complaint is known locally. getPendingIntent
 * looks up the complaint synchronously on the calling thread and closes the repository after that
 * single lookup.
 */
package com.torlavio.noiseapp.libraries.Notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity
import com.torlavio.noiseapp.activities.complaints.detail.DetailActivity
import com.torlavio.noiseapp.constants.Notifications
import com.torlavio.noiseapp.libraries.ActivityNotificationsService
import com.torlavio.noiseapp.libraries.BlockedUserService
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService

class PushNotificationHandler(private val context: Context, private val message: String, private val complaintId: Int) {
    private val complaintRepository = ComplaintRepository()

    /**
     * The services are started before the notification is built. Because they are started with
     * startForegroundService, on Android O and later each one must promote itself to the
     * foreground soon after it starts.
     */
    fun handle() {
        startSyncingApp()
        startActivityNotificationsService()
        startBlockedUserService()
        registerNotification()
    }

    private fun startSyncingApp() {
        Intent(context, SyncService::class.java).also { serviceIntent ->
            ContextCompat.startForegroundService(context, serviceIntent)
        }
    }

    /**
     * The fixed id PUSH_NOTIFICATIONS_SERVICE makes each new push replace the previous
     * notification instead of stacking.
     */
    private fun registerNotification() {
        val pendingIntent = getPendingIntent()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        notificationManager?.notify(
                Notifications.PUSH_NOTIFICATIONS_SERVICE,
                PushNotificationChannel.notification(context, pendingIntent, message)
        )
    }

    /**
     * A tap opens the complaints list by default. If the complaint with complaintId exists locally
     * and has an objectId, the tap instead opens DetailActivity on tab index 1 for that object.
     */
    private fun getPendingIntent(): PendingIntent {
        var intent: Intent = Intent(context, ComplaintsListActivity::class.java)
        val complaint = complaintRepository.getOne(complaintId)
        val complaintObjectId = complaint?.objectId

        if (complaintObjectId != null) {
            intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("COMPLAINT_OBJECT_ID", complaintObjectId)
            intent.putExtra("ACTIVE_DETAIL_TAB", 1)
        }

        complaintRepository.close()

        // Every notification uses request code 0, so FLAG_CANCEL_CURRENT cancels the previous
        // pending intent and only the newest notification's target stays valid.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun startActivityNotificationsService() {
        Intent(context, ActivityNotificationsService::class.java).also { serviceIntent ->
            ContextCompat.startForegroundService(context, serviceIntent)
        }
    }

    private fun startBlockedUserService() {
        Intent(context, BlockedUserService::class.java).also { serviceIntent ->
            ContextCompat.startForegroundService(context, serviceIntent)
        }
    }
}
