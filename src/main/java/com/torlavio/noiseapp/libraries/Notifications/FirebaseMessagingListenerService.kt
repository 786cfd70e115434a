/*
 * Receives Firebase data messages and, when the payload has an id, passes its message text and
 * that id, parsed as an integer, to PushNotificationHandler.
 */
package com.torlavio.noiseapp.libraries.Notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.data.isNotEmpty() && message.data["id"] != null) {
            val pushNotificationMessage = message.data["message"]!!
            val complaintId = message.data["id"]!!.toInt()

            PushNotificationHandler(applicationContext, pushNotificationMessage, complaintId).handle()
        }
    }

}
