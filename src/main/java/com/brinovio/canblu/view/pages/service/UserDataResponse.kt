/*
 * Single-field wrapper that links UserData to its UserDataData under data.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class UserDataResponse(val data: UserDataData)
