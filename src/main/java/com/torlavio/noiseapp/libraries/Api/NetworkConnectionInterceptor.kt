package com.torlavio.noiseapp.libraries.Api

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails requests early with a NoNetworkException when the device is offline.
 */
class NetworkConnectionInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // If there's no network connection, throw a no network error so that we can show the message.
        if (!NetworkStatus.isOnline(context)) {
            // This is an IOException, so OkHttp passes it to onFailure, where ApiCallback shows
            // the offline message.
            throw NoNetworkException()
        }

        return chain.proceed(chain.request().newBuilder().build())

    }
}
