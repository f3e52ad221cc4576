/*
 * Declares the callbacks a GATT handler implements: errors, characteristic read and write
 * requests, notification enabling and service state changes, plus sendResponse, whose parameters
 * match BluetoothGattServer.sendResponse. Every device and characteristic argument is nullable, so
 * implementations must cope with null.
 */
package app.bluetooth.callback

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.brinovio.canblu.bluetooth.delegates.ServiceState

interface BluetoothGattListener {

    fun onGattError(device: BluetoothDevice?, errorCode: Int)

    fun onReadRequest(device: BluetoothDevice?, characteristic: BluetoothGattCharacteristic?): Int

    fun onWriteRequest(
        device: BluetoothDevice?,
        characteristic: BluetoothGattCharacteristic?,
        offset: Int,
        value: ByteArray?
    ): Int

    fun onNotificationSet(
        device: BluetoothDevice?,
        characteristic: BluetoothGattCharacteristic?,
        enabled: Boolean
    ): Int

    fun sendResponse(
        device: BluetoothDevice?,
        requestId: Int,
        status: Int,
        offset: Int,
        data: ByteArray?
    )

    fun onServiceStateChanged(device: BluetoothDevice?, newState: ServiceState)
}
