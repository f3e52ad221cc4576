/*
 * Menu page layouts: COMPACT hides the language and about items, FULL shows them.
 */
package com.brinovio.canblu.view.pages.menu

import androidx.annotation.Keep

@Keep
enum class PageMenuMode {
    COMPACT,
    FULL
}
