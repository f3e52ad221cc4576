/*
 * Receives Android GATT server callbacks and hands every decision to a BluetoothGattListener,
 * which picks the status for writes and notification subscriptions and sends the responses. Reads
 * are answered from the value already stored on the characteristic or descriptor, and only at
 * offset 0. Descriptor writes to ImmoService.DESCRIPTOR_UUID are validated here before the
 * listener is asked to switch notifications. Connection changes become ServiceState values or GATT
 * errors for the listener. The class holds no state of its own.
 */
package app.ble.gatt.server

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothProfile
import app.bluetooth.callback.BluetoothGattListener
import app.bluetooth.commands.ActionSink.AnalyticsLog
import app.util.hex.HexUtils
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import java.util.Arrays

class GattServerCallbackHandler(private val gattDelegate: BluetoothGattListener) : BluetoothGattServerCallback() {

    override fun onCharacteristicReadRequest(device: BluetoothDevice?, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic?) {
        super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
        AnalyticsLog.log("onCharacteristicReadRequest")
        // Only whole-value reads are served: offset 5 gives GATT_INVALID_OFFSET, and because
        // takeIf yields null unless offset is 0, no data goes with it.
        val status = if (offset != 0) {
            BluetoothGatt.GATT_INVALID_OFFSET
        } else {
            BluetoothGatt.GATT_SUCCESS
        }

        gattDelegate.sendResponse(device, requestId, status, offset, characteristic?.value.takeIf { offset == 0 })
    }

    override fun onCharacteristicWriteRequest(device: BluetoothDevice?, requestId: Int, characteristic: BluetoothGattCharacteristic?, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        AnalyticsLog.log("data: ${HexUtils.bytesToHex(value)} response needed: $responseNeeded")
        // The listener's return value becomes the response status; when a response is asked for,
        // the written bytes are echoed back at offset 0.
        val response = gattDelegate.onWriteRequest(device, characteristic, offset, value)

        if (responseNeeded) {
            gattDelegate.sendResponse(device, requestId, response, 0, value)
        }
    }

    override fun onConnectionStateChange(device: BluetoothDevice?, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        // A successful status with any newState other than the two below is dropped. A failed
        // status goes to onGattError whatever newState is.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // device!! throws if the platform passes a null device, in this branch and the
                    // two below.
                    AnalyticsLog.log("Bluetooth_Status: $newState device: ${device!!.address}")
                    gattDelegate.onServiceStateChanged(device, ServiceState.CONNECTED)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    AnalyticsLog.log("Bluetooth_Status: $newState error: $status device: ${device!!.address}")
                    // A clean disconnect is reported to the listener as RECONNECT, not as a
                    // separate disconnected state.
                    gattDelegate.onServiceStateChanged(device, ServiceState.RECONNECT)
                }
            }
        } else {
            AnalyticsLog.log("Bluetooth error: $status device: ${device!!.address}")
            gattDelegate.onGattError(device, status)
        }
    }

    override fun onDescriptorReadRequest(device: BluetoothDevice?, requestId: Int, offset: Int, descriptor: BluetoothGattDescriptor?) {
        super.onDescriptorReadRequest(device, requestId, offset, descriptor)
        AnalyticsLog.log("onDescriptorReadRequest")
        // Same offset rule as characteristic reads: any nonzero offset returns an error and null
        // data.
        val status = if (offset == 0) BluetoothGatt.GATT_SUCCESS else BluetoothGatt.GATT_INVALID_OFFSET
        gattDelegate.sendResponse(device, requestId, status, offset, descriptor?.value.takeIf { offset == 0 })
    }

    override fun onDescriptorWriteRequest(device: BluetoothDevice?, requestId: Int, descriptor: BluetoothGattDescriptor?, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        AnalyticsLog.log("onDescriptorWriteRequest")

        val status: Int
        // Only the configuration descriptor is checked; any other descriptor stores the written
        // value and reports success unconditionally. A null descriptor throws here.
        if (descriptor!!.uuid == ImmoService.DESCRIPTOR_UUID) {
            val characteristic = descriptor.characteristic
            // Bitwise test of the characteristic's properties; the ImmoService characteristic sets
            // PROPERTY_NOTIFY, so its descriptor passes this check.
            val isNotifiable = characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0

            // The branches run in order. A 3-byte write to a notifiable characteristic gets
            // GATT_INVALID_ATTRIBUTE_LENGTH; a 2-byte value that matches neither standard enable
            // nor disable value falls through to GATT_REQUEST_NOT_SUPPORTED.
            status = when {
                !isNotifiable -> BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED
                value!!.size != 2 -> BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH

                Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) -> {
                    val result = gattDelegate.onNotificationSet(device, characteristic, false)
                    // The value is stored on the descriptor so later descriptor reads return the
                    // current setting.
                    descriptor.value = value
                    result
                }

                isNotifiable && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) -> {
                    val result = gattDelegate.onNotificationSet(device, characteristic, true)
                    descriptor.value = value
                    result
                }

                else -> BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED
            }
        } else {
            status = BluetoothGatt.GATT_SUCCESS
            descriptor.value = value
        }
        if (responseNeeded) {
            AnalyticsLog.log("On descriptor read status: $status")
            // Unlike the characteristic write path, this response carries no data.
            gattDelegate.sendResponse(device, requestId, status, 0, null)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice?, status: Int) {
        super.onNotificationSent(device, status)
        // The send status is only logged and is not passed to the listener.
        AnalyticsLog.log("onNotificationSent status: $status")
    }
}
