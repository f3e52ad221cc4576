/*
 * Carries received byte chunks with a flag saying whether their CRC check passed.
 */
package com.brinovio.canblu.bluetooth.communication

import androidx.annotation.Keep

import app.bluetooth.jobs.BluetoothHelper

@Keep
data class ReceiveAction(
    val data: List<ByteArray>,
    val crcValid: Boolean,
) : BluetoothHelper()
