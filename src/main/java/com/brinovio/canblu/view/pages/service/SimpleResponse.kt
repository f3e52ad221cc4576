package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

/**
 * Simple server response: {"message":"","status":"success | error"}
 */

@Keep
data class SimpleResponse(val status: String, val message: String)
