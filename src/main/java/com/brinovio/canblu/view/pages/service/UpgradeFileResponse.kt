/*
 * Holds the firmware string found inside an UpgradeFile response.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class UpgradeFileResponse(val firmware: String)
