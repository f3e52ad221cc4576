/*
 * Acts as the app-side BluetoothGattListener for the GATT server. It checks incoming writes, reads
 * and notification subscriptions against one remembered bonded device and the ImmoService
 * characteristic, passes accepted data or scheduled actions to ActionSink, and turns connection
 * changes into ChangeStateAction or error messages. The server, serviceHolder and callbackHandler
 * fields are set from outside; while server is null, responses and notifications are silently
 * skipped. loadBondedDevice needs to run before any write is accepted, because bondedDevice gates
 * writes, subscriptions, errors, state changes and outgoing notifications.
 */
package app.ble.gatt.server

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import app.bluetooth.callback.BluetoothGattListener
import app.bluetooth.commands.ActionSink
import app.bluetooth.commands.ActionSink.AnalyticsLog
import app.prefs.AppPrefs
import communication.frame.Chunk
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.events.ErrorMessage
import com.brinovio.canblu.bluetooth.events.GattErrorMessage

class GattServerManager(private val prefs: AppPrefs,
                        private val delegate: ActionSink) : BluetoothGattListener {

    var server: BluetoothGattServer? = null
    var service: BluetoothGattService? = null
    var serviceHolder: ImmoService? = null
    var callbackHandler: GattServerCallbackHandler? = null

    /**
     * The one peer this server serves, matched by address everywhere; filled by loadBondedDevice.
     */
    var bondedDevice: BluetoothDevice? = null

    override fun onWriteRequest(device: BluetoothDevice?, characteristic: BluetoothGattCharacteristic?, offset: Int, value: ByteArray?): Int {
        when {
            // The checks run in order, and the sender address comes first. With no bonded device
            // loaded, no sender is permitted.
            bondedDevice?.address != device!!.address -> {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED
            }
            offset != 0 -> {
                return BluetoothGatt.GATT_INVALID_OFFSET
            }
            value!!.isEmpty() -> {
                return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
            }
            // If serviceHolder is null, null == false is false, so this check passes and the write
            // is accepted.
            serviceHolder?.matchesCharacteristic(characteristic) == false -> {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED
            }
            else -> {
                // A first byte of 0xff marks a control frame. For [ff, 00, 00, 00, 03], value[4] +
                // 1 is 4; Byte plus Int gives an Int, and because the byte is signed, 0x80 to 0xff
                // yield negative counts.
                if (value[0] == 0xff.toByte()) {
                    if (value.size < 5) {
                        return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
                    }
                    delegate.scheduleAction(NotifyAction(CommandType.PROGRAM_DATA_TO_CENTRAL, value[4] + 1))
                } else {
                    // Any other first byte sends the whole value on as received data.
                    delegate.onDataReceived(value)
                }
                return BluetoothGatt.GATT_SUCCESS
            }
        }
    }

    /**
     * Errors from any device other than the loaded bonded device, or while none is loaded, are
     * dropped.
     */
    override fun onGattError(device: BluetoothDevice?, errorCode: Int) {
        bondedDevice?.let {
            if(it.address == device!!.address) {
                delegate.dispatchMessage(GattErrorMessage(errorCode))
            }
        }
    }

    override fun onReadRequest(device: BluetoothDevice?, characteristic: BluetoothGattCharacteristic?): Int {
        when {
            // Same null-serviceHolder rule as writes: with no holder, every read succeeds; a null
            // characteristic throws.
            serviceHolder?.matchesCharacteristic(characteristic!!) == false -> {
                return BluetoothGatt.GATT_FAILURE
            }
            else -> {
                return BluetoothGatt.GATT_SUCCESS
            }
        }
    }

    override fun sendResponse(device: BluetoothDevice?, requestId: Int, status: Int, offset: Int, data: ByteArray?) {
        // device!! throws on a null device even when server is null, since it is evaluated only
        // inside the safe call's argument list when server is non-null.
        server?.sendResponse(device!!, requestId, status, offset, data)
    }

    override fun onServiceStateChanged(device: BluetoothDevice?, newState: ServiceState) {
        // On connect with a matching in-memory device, the system bond state decides whether
        // BONDED is scheduled. With no device in memory but an address still in prefs, the pairing
        // is treated as lost: an error is shown and DISBAND is scheduled. With neither, nothing
        // happens.
        if (newState == ServiceState.CONNECTED) {
            bondedDevice?.let {
                if (it.address == device!!.address) {
                    if (it.bondState == BluetoothDevice.BOND_BONDED) {
                        AnalyticsLog.log("Bonded")
                        delegate.scheduleAction(ChangeStateAction(device, ServiceState.BONDED))
                    } else {
                        AnalyticsLog.log("Not bonded")
                    }
                }
            } ?: prefs.bondedDevice?.let{
                delegate.dispatchMessage(ErrorMessage(R.string.error_gatt_disconnected))
                delegate.scheduleAction(ChangeStateAction(device, ServiceState.DISBAND))
            }
        } else {
            // DISBAND shows the disconnect error for any device before the address check; the
            // state change itself is scheduled only for the bonded device.
            if(newState == ServiceState.DISBAND) {
                delegate.dispatchMessage(ErrorMessage(R.string.error_gatt_disconnected))
            }
            bondedDevice?.let {
                if (it.address == device!!.address) {
                    delegate.scheduleAction(ChangeStateAction(device, newState))
                }
            }
        }
    }

    override fun onNotificationSet(device: BluetoothDevice?, characteristic: BluetoothGattCharacteristic?, enabled: Boolean): Int {
        when {
            serviceHolder?.matchesCharacteristic(characteristic!!) == false -> {
                return BluetoothGatt.GATT_FAILURE
            }
            // Turning notifications off is always allowed.
            !enabled -> {
                return BluetoothGatt.GATT_SUCCESS
            }
            bondedDevice == null -> {
                // With no bonded device loaded, a device that is still bonding may subscribe; any
                // other is refused.
                if (device?.bondState == BluetoothDevice.BOND_BONDING) {
                    return BluetoothGatt.GATT_SUCCESS
                }
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED
            }
            bondedDevice!!.address != device!!.address -> {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED
            }
            else -> {
                return BluetoothGatt.GATT_SUCCESS
            }
        }
    }

    fun disconnect() {
        bondedDevice?.let{
            // Only the bonded device's connection is cancelled; other connected centrals are left
            // alone.
            server?.cancelConnection(it)
        }
    }

    fun loadBondedDevice(adapter: BluetoothAdapter) {
        try {
            AnalyticsLog.log("Bonded in system:")
            adapter.bondedDevices.forEach{
                AnalyticsLog.log("${it.address}")
            }

            // A saved address wins: the method returns here even if that device is no longer in
            // the system's bonded list, leaving bondedDevice null.
            prefs.bondedDevice?.let { bondedAddress ->
                bondedDevice = adapter.bondedDevices.firstOrNull {
                    it.address == bondedAddress
                }
                return
            }

            // The length check keeps substring(0, 8) from throwing on short names; a null name
            // counts as length 0.
            adapter.bondedDevices
                    .firstOrNull { (it?.name?.length ?: 0) >= 8 && it?.name?.substring(0, 8) == "CAN Immo" }
                    ?.let {
                        bondedDevice = it
                        // The address is saved to prefs.bondedDevice, which the lookup above reads.
                        prefs.bondedDevice = it.address
                    }
        } catch (e: Exception) {
            AnalyticsLog.log("EXCEPTION: $e")
        }
    }

    suspend fun updateCharacteristic(chunk: Chunk?) {
        // A null or empty chunk, a missing bonded device or a missing service holder each end the
        // call without notifying.
        if (chunk == null || chunk.bytes.isEmpty()) {
            return
        }

        bondedDevice ?: run {
            AnalyticsLog.log("Cannot update characteristic, no bonded device available")
            return
        }
        val service = serviceHolder ?: run {
            AnalyticsLog.log("Car service not available")
            return
        }
        // The bytes are set on the shared characteristic object first, because
        // notifyCharacteristicChanged sends the characteristic's current value.
        service.characteristic.value = chunk.bytes
        AnalyticsLog.log("notify: ${service.characteristic.value?.toList()}")
        if (service.characteristic.value == null) {
            return
        }

        // The false argument requests a notification rather than an indication.
        server?.notifyCharacteristicChanged(bondedDevice, service.characteristic, false)
    }
}
