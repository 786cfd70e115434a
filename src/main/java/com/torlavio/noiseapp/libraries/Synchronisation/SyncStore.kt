/*
 * Keeps key-value pairs in a SharedPreferences file per user, named Preferences plus the user id,
 * and also suffixes each key with that id. When the preferences cannot be opened, the safe calls
 * on the null result make get return null and make set and clear do nothing.
 */
package com.torlavio.noiseapp.libraries.Synchronisation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.torlavio.noiseapp.libraries.Auth.Auth
import com.torlavio.noiseapp.models.User

class SyncStore(private val context: Context) {

    fun get(key: String): Any? {
        val localisedKey= localiseKey(key)
        val sharedPrefs = getSharedPreferences()
        return sharedPrefs?.all?.get(localisedKey)
    }
    fun set(key: String, value: Any) {
        val localisedKey = localiseKey(key)
        val sharedPrefs = getSharedPreferences()
        val editor = sharedPrefs?.edit()
        // Only Int, Boolean and String are written; any other value commits an empty edit. commit
        // writes synchronously.
        if (value is Int) editor?.putInt(localisedKey, value)
        if (value is Boolean) editor?.putBoolean(localisedKey, value)
        if (value is String) editor?.putString(localisedKey, value)
        editor?.commit()
    }

    fun clear() {
        val sharedPrefs = getSharedPreferences()
        val editor = sharedPrefs?.edit()
        editor?.clear()
        editor?.commit()
    }

    private fun localiseKey(key: String): String {
        val user = Auth.getCurrentUser(context)
        if (user != null) {
            // For user id 5, key K becomes K5; with no user, the key stays bare.
            return "$key${user.id}"
        }
        return key
    }

    private fun getPrefsKey(): String? {
        return try {
            val user: User = Auth.getCurrentUser(context)
            "Preferences${user.id}"
        } catch(e: IllegalStateException) {
            // If Auth.getCurrentUser throws IllegalStateException, the failure is logged and the
            // file name is null.
            Log.e(javaClass.name, "Sync prefs key is null: ${e.message}")
            null
        }
    }

    private fun getSharedPreferences(): SharedPreferences? {
        return try {
            context.getSharedPreferences(getPrefsKey(), Context.MODE_PRIVATE)
        } catch(e: NullPointerException) {
            Log.e(javaClass.name, "Cannot access shared preferences: ${e.message}")
            null
        }
    }
}
