/*
 * Holds a StateAction message, a delay value, a target ServiceState and an optional device, which
 * defaults to null, as a BluetoothHelper subtype.
 */
package com.brinovio.canblu.bluetooth.communication

import android.bluetooth.BluetoothDevice

import androidx.annotation.Keep

import com.brinovio.canblu.bluetooth.delegates.ServiceState

import app.bluetooth.action.StateAction
import app.bluetooth.jobs.BluetoothHelper

@Keep
data class CancellableDelayChangeStateAction(
    val message: StateAction?,
    val executionDelayed: Long,
    val serviceState: ServiceState,
    val device: BluetoothDevice? = null
) : BluetoothHelper()
