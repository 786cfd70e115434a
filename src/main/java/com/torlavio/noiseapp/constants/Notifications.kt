/*
 * Gives each service a distinct numeric ID, from 1 to 5, so that its notifications can be told
 * apart.
 */
package com.torlavio.noiseapp.constants

object Notifications {

    const val PUSH_NOTIFICATIONS_SERVICE = 1
    const val SYNC_SERVICE = 2
    const val UPLOAD_SERVICE = 3
    const val BLOCKED_USER_SERVICE = 4
    const val ACTIVITY_NOTIFICATIONS_SERVICE = 5

}
