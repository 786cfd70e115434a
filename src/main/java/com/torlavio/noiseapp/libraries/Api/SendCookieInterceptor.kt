/*
 * Adds each cookie saved under COOKIE_KEY in the Session preferences to every outgoing request,
 * one Cookie header per stored value, and then sends the rebuilt request on.
 */
package com.torlavio.noiseapp.libraries.Api

import android.content.Context
import com.torlavio.noiseapp.libraries.Session
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SendCookieInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        // If nothing is stored, the empty default set is used, and the request goes out with no
        // added headers.
        val storedCookies: HashSet<String> = Session(context).getSharedPreferences()
            .getStringSet(COOKIE_KEY, HashSet()) as HashSet<String>

        for (cookie in storedCookies) {
            builder.addHeader("Cookie", cookie)
        }

        return chain.proceed(builder.build())
    }
}
