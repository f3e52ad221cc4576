/*
 * Gives four program requests fixed integer codes. The codes are read through getValue() because
 * the constructor property is private.
 */
package com.brinovio.canblu.bluetooth.communication.commands

import androidx.annotation.Keep

@Keep
enum class ProgramNumber(private val value: Int) {

    SERVICE_REQUEST(22990),
    PROGRAM_REMOTE(11999),
    REMOVE_PINCODE(23000),
    REMOVE_DEVICE_FROM_CENTRAL(22991);

    fun getValue() = value
}
