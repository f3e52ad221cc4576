/*
 * Holds the mutable advertising objects that BleServerController reads on every start and stop.
 * buildAdvertiseData assigns advData, and the controller assigns advSettings on pre-O devices.
 * Every other lateinit field must be set before those calls, or reading it throws
 * UninitializedPropertyAccessException.
 */
package app.ble.advertising

import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.os.ParcelUuid
import com.brinovio.canblu.config.App

class AdvertisingState {
    lateinit var advSettings: AdvertiseSettings
    lateinit var advData: AdvertiseData
    lateinit var advScanResponse: AdvertiseData

    /**
     * A null advertiser turns every start and stop into a silent no-op.
     */
    var advertiser: BluetoothLeAdvertiser? = null

    lateinit var advSetCallback: AdvertisingSetHandler
    lateinit var advSetCallbackSec: SecondaryAdvertisingSetHandler
    lateinit var advCallback: LegacyAdvertiseCallback
    lateinit var advCallbackSec: LegacyAdvertiseCallback

    fun buildAdvertiseData() {
        // Null App.prefs counts as no bonded device. When unbonded, both UUIDs are sent,
        // e.g. flags 3 + 128-bit list 18 + 16-bit list 4 = 25 of 31 legacy bytes.
        advData = if (App.prefs?.bondedDevice == null) {
            AdvertiseData.Builder()
                .addServiceUuid(ParcelUuid(AdvertisingConfig.SERVICE_UUID))
                .addServiceUuid(ParcelUuid(AdvertisingConfig.SERVICE_UUID_SHORT))
                .build()
        } else {
            // When bonded, the 16-bit entry is dropped, e.g. flags 3 + 128-bit list 18 = 21 bytes.
            AdvertiseData.Builder()
                .addServiceUuid(ParcelUuid(AdvertisingConfig.SERVICE_UUID))
                .build()
        }
    }
}
