/*
 * Reports whether the device has a usable network connection. On API 23 and above it checks the
 * active network's transports. On older versions it checks the legacy active network info type
 * instead.
 */
package com.torlavio.noiseapp.libraries.Api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class NetworkStatus {

    companion object Factory {

        fun isOnline(context: Context): Boolean {

            // Get an instance of the native Android connectivity manager.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            // Depending on the Android version, there will be a different method for checking the connection transport.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A missing connectivity service counts as offline.
                if (connectivityManager != null) {
                    val activeNetworkCapabilities =
                            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // Capabilities are null when there is no active network, which also counts as
                    // offline.
                    if (activeNetworkCapabilities != null) {
                        // Only Wi-Fi, cellular or VPN transports count, so an active network with,
                        // for example, only Ethernet returns false.
                        if(activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            true
                        } else false
                    } else false
                } else false
            } else {
                if (connectivityManager != null) {
                    val netInfo = connectivityManager.activeNetworkInfo
                    // Older devices accept only Wi-Fi or mobile types, and VPN is not checked on
                    // this path.
                    netInfo != null && (netInfo.type == ConnectivityManager.TYPE_WIFI || netInfo.type == ConnectivityManager.TYPE_MOBILE)
                } else false
            }

        }

    }
}
