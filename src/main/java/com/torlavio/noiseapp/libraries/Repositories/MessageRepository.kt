/*
 * Marks a complaint's unread messages as read by the public, locally and on the server.
 * setAllMessagesRead takes getAllUnread's results inside its own transaction and hands each
 * message to putUpdateMessage. That method's failure callback undoes the flag for that one message
 * in a separate transaction.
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
import com.torlavio.noiseapp.models.Message
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.json.JSONObject

class MessageRepository {
    /**
     * Runs on a background thread. Each unread message is flagged locally and then reported to the
     * server; one the server does not take is flagged unread again, so the next call reports it.
     */
    fun setAllMessagesRead(complaintId: Int?, context: Context) {
        AsyncTask.execute {
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    for (message in getAllUnread(complaintId)) {
                        message.readByPublic = true
                        // Sends one server request per message.
                        putUpdateMessage(message, context)
                    }
                }
            }
        }
    }


    internal fun putUpdateMessage(message: Message, context: Context) {
        val data = JSONObject()
        try {
            data.put("id", message.id)
            data.put("read_by_public", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The id is read while the managed message is valid, so the callback needs only the id to
        // find the record again in its own Realm.
        val id = message.id
        ApiFactory.messageApi(context).putSetMessageRead(id).enqueue(object : ApiCallback<ApiResponse<JsonObject>>() {
            // Does nothing, so the local flag stays set.
            override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {}

            override fun failure(errorResponse: ApiErrorResponse) {
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction {
                        // If the message is no longer stored, findFirst gives null and nothing
                        // changes.
                        it.where(Message::class.java).equalTo("id", id).findFirst()?.readByPublic = false
                    }
                }
            }
        })
    }

    /**
     * The Realm closes before return, so the results are read inside the caller's open Realm on
     * the same thread.
     */
    internal fun getAllUnread(complaintId: Int?): RealmResults<Message> {
        Realm.getDefaultInstance().use {realm ->
            return realm.where(Message::class.java)
                .equalTo("readByPublic", false)
                .equalTo("noiseComplaintId", complaintId)
                .findAll().sort("createdAt", Sort.DESCENDING)
        }
    }
}
