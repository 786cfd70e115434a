package com.torlavio.noiseapp.libraries.Api

import java.io.IOException

/**
 * This exception is thrown in the network connection interceptor.
 */
class NoNetworkException: IOException() {

    /**
     * Fixed text. ApiCallback matches on the type, not on this message.
     */
    override val message: String?
        get() = "No network available."
}
