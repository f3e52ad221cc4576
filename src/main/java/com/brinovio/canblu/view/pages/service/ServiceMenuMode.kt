/*
 * Enum with two constants, COMPACT and FULL, kept from shrinking.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
enum class ServiceMenuMode {
    COMPACT,
    FULL
}
