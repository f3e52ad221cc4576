/*
 * Holds jwt and mode strings; unlike ParameterResponse, mode here is text.
 */
package com.brinovio.canblu.view.pages.service

import androidx.annotation.Keep

@Keep
data class AuthenticationResponse2(val jwt: String,
                                   val mode : String

)
