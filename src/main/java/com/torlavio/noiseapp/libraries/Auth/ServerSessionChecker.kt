/*
 * Tracks whether the server session has expired, using a boolean stored in the Preferences shared
 * preferences. storeSessionStatus queries the server only when the device is online and the user
 * is logged in locally. On success it logs the user in again from the reply, clears the flag and
 * broadcasts SESSION_REFRESHED; on failure it sets the flag. shouldShowLoginDialog combines the
 * flag with the same online and logged-in test, and setRenewed clears the flag after a manual
 * login.
 */
package com.torlavio.noiseapp.libraries.Auth

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Api.NetworkStatus

class ServerSessionChecker(private val context: Context) {

  companion object {
    const val PREFS_KEY = "Preferences"
    const val SESSION_REFRESHED = "SESSION_REFRESHED"
    const val SESSION_EXPIRED_KEY = "SESSION_EXPIRED"
  }

  fun storeSessionStatus() {

    if (isOnlineAndAuthenticated() == false) {
      // When offline or logged out, the method returns without touching the flag, so an earlier
      // expired value is kept.
      return;
    }

    ApiFactory.userApi(context)
              .getSession()
              .enqueue(
                object : ApiCallback<ApiResponse<JsonObject>>() {
                  override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                    // A valid session clears SESSION_EXPIRED.
                    Auth.login(context, result.data?.data)
                    setRenewed()
                    // The broadcast is sent only after the local login and the flag have been
                    // updated, so receivers see the renewed state.
                    context.sendBroadcast(Intent(SESSION_REFRESHED))

                  }

                  override fun failure(errorResponse: ApiErrorResponse) {

                    // Any failure callback marks the session expired until a check succeeds or
                    // setRenewed is called.
                    val editor = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit()
                    editor.putBoolean(SESSION_EXPIRED_KEY, true)
                    editor.apply()

                  }
                }
              )
  }

  fun isExpired() : Boolean {
    val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
    // A missing key reads as false, so removing the key in setRenewed has the same effect as
    // storing not-expired.
    return prefs.getBoolean(SESSION_EXPIRED_KEY, false)
  }

  fun setRenewed() {
    val editor = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit()
    editor.remove(SESSION_EXPIRED_KEY)
    editor.apply()
  }

  fun isOnlineAndAuthenticated() = NetworkStatus.Factory.isOnline(context) && Auth.isAuthenticated(context)

  fun shouldShowLoginDialog() = isOnlineAndAuthenticated() && isExpired()




}
