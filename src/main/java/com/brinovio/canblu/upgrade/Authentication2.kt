package com.brinovio.canblu.upgrade

import androidx.annotation.Keep

/**
 * Same status and message envelope, but wraps AuthenticationResponse2 instead.
 */
@Keep
data class Authentication2(
	val status: String,
	val message: String,
	val response: AuthenticationResponse2
)
