/*
 * Stores the device token in the private "Preferences" file and tears down a user session. clear
 * runs three steps in order: it queues a logout request when the device is online, stops the app's
 * foreground services, then deletes every local Realm record. The logout is asynchronous and its
 * result is ignored, so local data is wiped whether or not the server logout succeeds.
 */
package com.torlavio.noiseapp.libraries

import android.content.Context
import android.content.SharedPreferences
import com.torlavio.noiseapp.NoiseApp
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Api.NetworkStatus
import com.torlavio.noiseapp.libraries.Database.RealmHelper
import io.realm.Realm

/**
 * Session helper class
 */
class Session(private val context: Context) {

	companion object {
		/**
		 * This is the same file name as SyncKeys.PREFS_KEY, so the token and the sync state share
		 * one preferences file.
		 */
		const val PREFS_KEY = "Preferences"
		const val DEVICE_TOKEN_KEY = "Token"
	}

	fun getDeviceToken(): String? {
		// Returns null when no token has been stored yet.
		return getSharedPreferences().getString(DEVICE_TOKEN_KEY, null)
	}

	fun storeDeviceToken(token: String) {
		// apply writes to disk in the background, but a read made straight afterwards already sees
		// the new value.
		getSharedPreferences().edit()
			.putString(DEVICE_TOKEN_KEY, token)
			.apply()
	}

	fun getSharedPreferences(): SharedPreferences {
		return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
	}

	//
	// Clear User Session and App Data
	//
	/**
	 * Clears active Remote User Session
	 * Stops all foreground services
	 * Clears local database
	 */
	fun clear() {
		this.clearServerSession()
		this.stopAllForegroundServices()
		this.clearDatabase()
	}

    fun setAppToDefaultLanguage() {
        CountryManager.getInstance(context).setByDefaultLocale()
    }

    private fun stopAllForegroundServices() {
        NoiseApp.get().stopAllForegroundServices()
    }

	//
	// Delete all local DB records
	//
	private fun clearDatabase() {
		// use closes this Realm instance once the transaction ends. deleteAll empties every table
		// in the default Realm.
		Realm.getDefaultInstance().use { it.executeTransaction { realm -> realm.deleteAll() } }
		RealmHelper.closeInstance()
	}

	//
	// Destroy User Session on Web Server
	//
	private fun clearServerSession() {
		// When offline, no logout request is sent and clear moves straight on to local cleanup.
		if (NetworkStatus.Factory.isOnline(this.context)) {
			ApiFactory.userApi(this.context).getLogout().enqueue(object: ApiCallback<Any>() {
				override fun success(result: ApiSuccessResponse<Any>) {}
				override fun failure(errorResponse: ApiErrorResponse) {}
			})
		}
	}

}
