package com.brinovio.canblu.upgrade

import androidx.annotation.Keep

/**
 * Payload of Authentication2, holding the jwt and mode strings.
 */
@Keep
data class AuthenticationResponse2(
	val jwt: String,
	val mode: String
)
