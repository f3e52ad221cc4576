/*
 * Plain value for one language entry: an int value, a code string and an icon id.
 */
package com.brinovio.canblu.view.pages.language

import androidx.annotation.Keep

@Keep
data class Language(
    val languageValue: Int = 0,
    val languageCode: String = "",
    val languageIcon: Int = 0
)
