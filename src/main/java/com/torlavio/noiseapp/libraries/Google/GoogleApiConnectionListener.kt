/*
 * Events that GoogleApiHelper forwards when its client connects, fails to connect or is suspended.
 */
package com.torlavio.noiseapp.libraries.Google

interface GoogleApiConnectionListener {
    fun onConnected()
    fun onConnectionFailed()
    fun onConnectionSuspended()
}
