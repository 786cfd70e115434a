/*
 * A BroadcastReceiver that checks NetworkStatus.isOnline once per broadcast. It then calls every
 * registered listener's available or unavailable method to match. Listeners are never removed, and
 * one added twice is called twice.
 */
package com.torlavio.noiseapp.libraries.Api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered for connectivity broadcasts; tells each listener whether the device is now online.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    interface NetworkStateReceiverListener {
        fun onNetworkAvailable()
        fun onNetworkUnavailable()
    }

    private val listeners = ArrayList<NetworkStateReceiverListener>()

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val isOnline = NetworkStatus.isOnline(context)

        for (listener in listeners) {
            if (isOnline) listener.onNetworkAvailable() else listener.onNetworkUnavailable()
        }
    }
}
