/*
 * Holds the string IDs for the push-notification and foreground-service notification channels.
 */
package com.torlavio.noiseapp.constants

object NotificationChannel {

    const val PUSH_NOTIFICATION_CHANNEL_ID = "PUSH_NOTIFICATION_CHANNEL_ID"
    const val FOREGROUND_SERVICE_CHANNEL_ID = "FOREGROUND_SERVICE_CHANNEL_ID"

}
