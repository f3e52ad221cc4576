/*
 * Wraps a status and message around an UpgradeFileResponse that carries the firmware string.
 */
package com.brinovio.canblu.upgrade

import androidx.annotation.Keep

@Keep
data class UpgradeFile(
    val status: String,
    val message: String,
    val response: UpgradeFileResponse
)
