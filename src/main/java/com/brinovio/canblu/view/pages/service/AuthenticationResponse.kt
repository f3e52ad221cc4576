/*
 * Immutable pair of strings, jwt_prep and salt, kept from shrinking.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class AuthenticationResponse(val jwt_prep: String, val salt: String)
