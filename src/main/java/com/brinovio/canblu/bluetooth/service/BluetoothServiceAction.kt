package com.brinovio.canblu.bluetooth.service

import androidx.annotation.Keep

/**
 * Ids are compared with Intent.action in BluetoothService.onStartCommand.
 */
@Keep
enum class BluetoothServiceAction(val id: String) {
    START("start_foreground"),
    DISBAND("disband_foreground")
}
