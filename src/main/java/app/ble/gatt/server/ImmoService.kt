/*
 * Builds the single primary GATT service the server exposes, using UUIDs from AdvertisingConfig.
 * It holds one characteristic that takes encrypted writes without response and can notify, with a
 * readable and writable configuration descriptor attached. Everything is built once in init, and
 * matchesCharacteristic lets GattServerManager recognise that characteristic in requests.
 */
package app.ble.gatt.server

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import app.ble.advertising.AdvertisingConfig
import java.util.UUID

class ImmoService {
    var service: BluetoothGattService
        private set
    var characteristic: BluetoothGattCharacteristic
        private set

    companion object {
        // Client Characteristic Configuration Descriptor
        val DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    init {
        service = BluetoothGattService(AdvertisingConfig.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)

        characteristic = BluetoothGattCharacteristic(
                AdvertisingConfig.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED
        )
        val descriptor = BluetoothGattDescriptor(
                DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
        )
        // Two bytes, the same length the descriptor write handler requires.
        descriptor.value = byteArrayOf(0x00, 0x00)

        characteristic.addDescriptor(descriptor)

        service.addCharacteristic(characteristic)
    }

    fun matchesCharacteristic(characteristic: BluetoothGattCharacteristic?): Boolean {
        // Compares by UUID only, so any characteristic object with the same UUID matches; a null
        // argument gives false.
        return characteristic?.uuid == this.characteristic.uuid
    }
}
