/*
 * Holds a count, ducats and a UserDataItem list. Here ducats is a String, while ParameterResponse
 * keeps it as an Int.
 */
package com.brinovio.canblu.upgrade

import androidx.annotation.Keep
import com.brinovio.canblu.view.pages.service.UserDataItem

@Keep
data class UserDataData(
    val cnt: Int,
    val ducats: String,
    val items: List<UserDataItem>
)
