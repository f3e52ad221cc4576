/*
 * A mutable holder where every field has a default, so it can be created empty and filled in step
 * by step. soft starts as "00", while the other strings start empty.
 */
package com.brinovio.canblu.upgrade

import androidx.annotation.Keep
import com.brinovio.canblu.view.pages.service.UserDataItem

@Keep
data class ParameterResponse(
    var jwt: String = "",
    var jwt_prep: String = "",
    var login: String = "",
    var password: String = "",
    var c5: String = "",
    var mode: Int = 0,
    var cnt: Int = 0,
    var ducats: Int = 0,
    var exception: String = "",
    var message: String = "",
    var salt: String = "",
    var date: String = "",
    var soft: String = "00",
    var fileContent: ByteArray = ByteArray(0),
    var lastResponse: String = "",
    var items: List<UserDataItem> = emptyList()
)
