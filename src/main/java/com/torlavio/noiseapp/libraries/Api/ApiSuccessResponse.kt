/*
 * Holds the parsed body that ApiCallback hands to success().
 */
package com.torlavio.noiseapp.libraries.Api

data class ApiSuccessResponse<T> (

    val data: T

)
