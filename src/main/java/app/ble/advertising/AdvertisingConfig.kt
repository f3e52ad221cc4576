/*
 * Holds the advertised UUIDs and builds the start parameters for both advertising paths from one
 * txPower value.
 */
package app.ble.advertising

import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertisingSetParameters
import app.util.hex.HexUtils
import java.util.UUID

object AdvertisingConfig {
    val SERVICE_UUID = UUID.fromString("b0bcb8c0-fc9f-48be-8e02-2062cbfaff71")
    /**
     * Written in the Bluetooth base UUID form, so it is carried in the 16-bit UUID list.
     */
    val SERVICE_UUID_SHORT = UUID.fromString("00001111-0000-1000-8000-00805f9b34fb")
    val CHARACTERISTIC_UUID = UUID.fromString("b0bcb8cc-fc9f-48be-8e02-2062cbfaff71")

    fun createSetParameters(txPower: Int): AdvertisingSetParameters {
        return AdvertisingSetParameters.Builder().setConnectable(true).setLegacyMode(true)
            .setScannable(true).setInterval(AdvertisingSetParameters.INTERVAL_LOW)
            .setTxPowerLevel(HexUtils.toLevel(txPower)).build()
    }

    /**
     * Passes txPower unconverted, while createSetParameters sends it through HexUtils.toLevel
     * first.
     */
    fun createSettings(txPower: Int): AdvertiseSettings = AdvertiseSettings.Builder()
        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED).setTxPowerLevel(txPower)
        .setConnectable(true).build()
}
