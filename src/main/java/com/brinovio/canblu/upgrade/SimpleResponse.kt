/*
 * An immutable status and message pair with no defaults, so both must be supplied.
 */
package com.brinovio.canblu.upgrade

import androidx.annotation.Keep

@Keep
data class SimpleResponse(
    val status: String,
    val message: String
)
