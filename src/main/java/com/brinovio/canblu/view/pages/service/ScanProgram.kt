/*
 * Immutable pair of integer id and value, both defaulting to zero.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class ScanProgram(
    val scanProgramId: Int = 0,
    val scanProgramValue: Int = 0


)
