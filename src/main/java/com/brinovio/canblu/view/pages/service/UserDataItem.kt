/*
 * Ten-field record in which only description is var, so it can change after construction.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class UserDataItem(
    val hdw: String,
    val opt: String,
    val soft: String,
    val price: String,
    var description: String,
    val version: String,
    val date: String,
    val this_user_only: Int,
    val file: String,
    val file_info: String
)
