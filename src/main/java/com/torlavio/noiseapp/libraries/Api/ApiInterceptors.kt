package com.torlavio.noiseapp.libraries.Api

// The shared preference key/name used for the app session cookie.
const val COOKIE_KEY = "APP_COOKIES"
