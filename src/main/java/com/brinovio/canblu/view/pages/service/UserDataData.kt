/*
 * Holds an Int count, a ducats string and a list of UserDataItem entries.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class UserDataData(val cnt: Int, val ducats: String, val items: List<UserDataItem>)
