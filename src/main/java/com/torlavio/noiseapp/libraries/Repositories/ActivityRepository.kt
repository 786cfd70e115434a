/*
 * Reads activity notifications from the default Realm and marks them read, locally and on the
 * server. hasNewActivity and setAllRead build on getAllUnread, and setComplaintRead builds on
 * getAllUnreadMessages. Their results are read only while the caller keeps a Realm open on the
 * same thread. Each setter flips read flags in one transaction on a background thread and, in that
 * block, queues a server request whose answer is ignored.
 */
package com.torlavio.noiseapp.libraries.Repositories

import android.content.Context
import android.os.AsyncTask
import com.google.gson.JsonObject
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.models.ActivityNotification
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

/**
 * Each query opens the default Realm. getAll leaves it open, so that its results stay readable; the
 * others close it again before returning, and their callers read the results inside an open Realm.
 */
class ActivityRepository {
    fun getAll(): RealmResults<ActivityNotification> {
        return Realm.getDefaultInstance().where(ActivityNotification::class.java).findAll().sort("createdAt", Sort.DESCENDING)
    }

    /**
     * Unread notifications of any type, newest first.
     */
    internal fun getAllUnread(): RealmResults<ActivityNotification> {
        Realm.getDefaultInstance().use {realm ->
            return realm.where(ActivityNotification::class.java).equalTo("read", false).findAll().sort("createdAt", Sort.DESCENDING)
        }
    }

    /**
     * Matches only unread message-type notifications of one complaint, unsorted.
     */
    fun getAllUnreadMessages(noiseComplaintId: Int?): RealmResults<ActivityNotification> {
        Realm.getDefaultInstance().use {realm ->
            return realm.where(ActivityNotification::class.java)
                    .equalTo("read", false)
                    .equalTo("noiseComplaintId", noiseComplaintId)
                    .equalTo("type", ActivityNotification.ACTIVITY_NOTIFICATION_MESSAGE)
                    .findAll()
        }
    }

    fun hasNewActivity(): Boolean {
        Realm.getDefaultInstance().use {
            // The outer Realm stays open while getAllUnread closes its own, so size reads live
            // results; three unread notifications give true, none gives false.
            return this.getAllUnread().size > 0
        }
    }

    fun setAllRead(context: Context) {
        // Checked on the calling thread; with nothing unread, no background work or request
        // happens.
        if (hasNewActivity()) {
            AsyncTask.execute {
                Realm.getDefaultInstance().use {
                    it.executeTransaction {
                        // Queried on the background thread inside the transaction, so the returned
                        // objects can be written here.
                        for (notification in getAllUnread()) {
                            notification.read = true
                        }
                        // Both callbacks are empty, so the local flags stay set whatever the
                        // server answers.
                        ApiFactory.activityApi(context).postSetAllRead().enqueue(object : ApiCallback<ApiResponse<JsonObject>>() {
                            override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                            }

                            override fun failure(errorResponse: ApiErrorResponse) {
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Has no unread check, so the request is queued even when no local flag changes.
     */
    fun setComplaintRead(complaintId : Int?, context : Context) {
        AsyncTask.execute {
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    for (notification in this.getAllUnreadMessages(complaintId)) {
                        notification.read = true
                    }
                    val complaintRead = JsonObject()
                    complaintRead.addProperty("noise_complaint_id", complaintId)
                    ApiFactory.activityApi(context).postSetComplaintRead(complaintRead).enqueue(object : ApiCallback<ApiResponse<JsonObject>>() {
                        override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                        }

                        override fun failure(errorResponse: ApiErrorResponse) {
                        }
                    })
                }
            }
        }
    }
}
