/*
 * Pairs a target ServiceState with a nullable BluetoothDevice. Unlike the delayed variant, device
 * has no default, so callers must pass it.
 */
package com.brinovio.canblu.bluetooth.communication

import android.bluetooth.BluetoothDevice

import androidx.annotation.Keep

import com.brinovio.canblu.bluetooth.delegates.ServiceState

import app.bluetooth.jobs.BluetoothHelper

@Keep
data class ChangeStateAction(
    val device: BluetoothDevice?,
    val state: ServiceState
) : BluetoothHelper()
