/*
 * Holds status and message plus a UserDataResponse, which in turn carries UserDataData.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class UserData(val status: String, val message: String, val response: UserDataResponse)
