/*
 * Pairs a required status string with a message string, both read-only.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class UpgradeLog(val status: String, val message: String)
