/*
 * Sets Content-Type to application/json on each request, then passes the rebuilt request down the
 * chain.
 */
package com.torlavio.noiseapp.libraries.Api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ContentTypeInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        // Add the content-type header.
        requestBuilder.header("Content-Type", "application/json");

        // header() overwrites any Content-Type the request already carried.
        return chain.proceed(requestBuilder.build())
    }
}
