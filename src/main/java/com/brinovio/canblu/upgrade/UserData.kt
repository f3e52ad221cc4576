/*
 * Wraps a status and message around a UserDataResponse payload, and all three are required.
 */
package com.brinovio.canblu.upgrade

import androidx.annotation.Keep
import com.brinovio.canblu.view.pages.service.UserDataResponse

@Keep
data class UserData(
    val status: String,
    val message: String,
    val response: UserDataResponse
)
