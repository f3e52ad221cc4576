/*
 * Wraps a CommandType with a device number, which is 0 when the caller omits it.
 */
package com.brinovio.canblu.bluetooth.communication

import androidx.annotation.Keep

import com.brinovio.canblu.bluetooth.communication.commands.CommandType

import app.bluetooth.jobs.BluetoothHelper

@Keep
data class NotifyAction(
    val commandType: CommandType,
    val deviceNumber: Int = 0
) : BluetoothHelper()
