package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

/**
 * Server response: {"status":"success | error","message":"","response":{"firmware":""}}
 */

@Keep
data class UpgradeFile(val status: String, val message: String, val response: UpgradeFileResponse)
