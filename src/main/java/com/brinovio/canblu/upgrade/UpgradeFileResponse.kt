/*
 * Holds the single firmware string nested inside UpgradeFile as its response.
 */
package com.brinovio.canblu.upgrade

import androidx.annotation.Keep

@Keep
data class UpgradeFileResponse(
    val firmware: String
)
