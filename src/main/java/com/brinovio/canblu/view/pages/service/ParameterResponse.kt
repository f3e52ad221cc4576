/*
 * Mutable holder whose every field has a default (empty strings, zeros, an empty byte array and
 * list, except soft at "00"), so it builds with no arguments.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class ParameterResponse(
    var jwt: String = "",
    var jwt_prep: String = "",
    var login: String = "",
    var password:String="",
    var c5: String = "",

    var mode: Int = 0,
    var cnt: Int = 0,
    var ducats: Int = 0,
    var exception: String = "",
    var message: String = "",
    var salt: String = "",
    var date:String = "",
    var soft:String="00",
    var fileContent: ByteArray = byteArrayOf(),

    var lastResponse: String = "",
    var items: List<UserDataItem> = listOf()

)
