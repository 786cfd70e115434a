/*
 * Wraps a Google API client that uses the location services API. The constructor builds the client
 * once and registers this object as both its connection callback and its failure callback. Those
 * callbacks are passed on to an optional GoogleApiConnectionListener. Set the listener before
 * calling connect, because any event that arrives while no listener is set is dropped.
 */
package com.torlavio.noiseapp.libraries.Google

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

class GoogleApiHelper(private val context: Context) :
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener
{
    var googleApiClient: GoogleApiClient? = null
    private var connectionListener: GoogleApiConnectionListener? = null

    init {
        buildGoogleApiClient()
    }

    fun connect(): Unit {
        if (googleApiClient != null) {
            googleApiClient!!.connect()
        }
    }

    fun disconnect(): Unit {
        // When the client does not yet report itself connected, for example while a connection is
        // still in progress, this call does nothing.
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }
    }

    fun setConnectionListener(connectionListener: GoogleApiConnectionListener) {
        this.connectionListener = connectionListener
    }

    fun isConnected(): Boolean {
        return googleApiClient != null && googleApiClient!!.isConnected
    }

    private fun buildGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
    }

    // The bundle and result details are not passed on, so the listener learns only which event
    // happened.
    override fun onConnected(bundle: Bundle?) {
        connectionListener?.onConnected()
    }

    override fun onConnectionSuspended(result: Int) {
        connectionListener?.onConnectionSuspended()
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        connectionListener?.onConnectionFailed()
    }
}
