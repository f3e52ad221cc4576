/*
 * Lists the request kinds that NotifyAction carries. The entries have no fields, so code tells
 * them apart by identity or ordinal, and reordering them changes each ordinal.
 */
package com.brinovio.canblu.bluetooth.communication.commands

import androidx.annotation.Keep

@Keep
enum class CommandType {

    GET_ALL_DATA,
    GET_DEVICES,
    ENABLE_SERVICE_MODE,
    PROGRAM_REMOTE,
    REMOVE_PINCODE,
    REMOVE_DEVICE_FROM_CENTRAL,
    CHECK_CONNECTION,
    GET_CAN_BUS_DATA,
    GET_STATUS,
    PROGRAM_DATA_TO_CENTRAL,
    PROGRAM_REMOTE_DEVICE_NUMBER,
    SCAN_PROGRAM,
    GET_PROGRAM_NUMBER,
    GET_SERVICE_DATA,
    GET_SCAN_PROGRAM_DATA,
    PROGRAM_BOOT_MODE,
}
