/*
 * Reads the server's session cookie from responses and saves it in the Session preferences under
 * COOKIE_KEY, which SendCookieInterceptor reads for later requests. The request is passed on
 * unchanged. Only the response's Set-Cookie headers are inspected, and the response is returned as
 * it was received.
 */
package com.torlavio.noiseapp.libraries.Api

import android.content.Context
import com.torlavio.noiseapp.libraries.Session
import okhttp3.Interceptor
import okhttp3.Response

class StoreCookieInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())

        if (response.headers(SET_COOKIE_HEADER).isNotEmpty()) {
            // Only the session cookie is kept; responses without it leave the stored cookies untouched
            val sessionCookie = response.headers(SET_COOKIE_HEADER).firstOrNull { cookie ->
                cookie.contains(LARAVEL_SESSION_COOKIE)
            }

            if (sessionCookie != null) {
                // A new one-element set replaces all earlier stored cookies rather than adding to
                // them.
                val cookies = HashSet<String>()
                cookies.add(sessionCookie)

                Session(context).getSharedPreferences().edit().putStringSet(COOKIE_KEY, cookies).apply()
            }
        }

        return response
    }

    companion object {
        const val SET_COOKIE_HEADER = "Set-Cookie"
        const val LARAVEL_SESSION_COOKIE = "laravel_session"
    }
}
