/*
 * Same shape as Authentication, but its payload is an AuthenticationResponse2 instead.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class Authentication2(val status: String,
                          val message : String,
                          val response: AuthenticationResponse2
)
