/*
 * Immutable holder pairing a status and message with an AuthenticationResponse payload; @Keep
 * stops shrinking from removing or renaming it.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class Authentication(val status: String,
                          val message : String,
                          val response: AuthenticationResponse
)
