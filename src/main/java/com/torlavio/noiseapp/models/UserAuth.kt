/*
 * Holds an email and password pair, with value equality as a data class.
 */
package com.torlavio.noiseapp.models

data class UserAuth(val email: String, val password: String) {}
