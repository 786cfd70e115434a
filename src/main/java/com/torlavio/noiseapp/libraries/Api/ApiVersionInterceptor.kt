/*
 * Adds an Api-Version header to every request it sees, then continues the chain with the rebuilt
 * copy.
 */
package com.torlavio.noiseapp.libraries.Api

import com.torlavio.noiseapp.Config
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ApiVersionInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        // Add the api version header.
        requestBuilder.header("Api-Version", Config.ApiVersion.V2.apiVersion.toString());

        // header() replaces any Api-Version value already present rather than adding a second one.
        return chain.proceed(requestBuilder.build())
    }
}
