package com.brinovio.canblu.upgrade

import androidx.annotation.Keep

/**
 * Payload of Authentication; the snake_case name jwt_prep is kept as written.
 */
@Keep
data class AuthenticationResponse(
	val jwt_prep: String,
	val salt: String
)
