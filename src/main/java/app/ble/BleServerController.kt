/*
 * Runs the BLE peripheral side. It opens a GATT server through GattServerManager and starts or
 * stops a primary and a secondary advertisement, both described by one AdvertisingState. Flags
 * make the GATT and primary starts idempotent: a start does nothing while its flag is set, and
 * only the matching stop clears that flag. On API 26 (O) and later it uses advertising sets, and
 * below that the legacy advertiser; each stop takes the same branch as its start. Exceptions from
 * the advertiser calls are logged, not thrown.
 */
package app.ble

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import app.ble.advertising.AdvertisingConfig
import app.ble.advertising.AdvertisingState
import app.ble.gatt.server.GattServerManager
import app.bluetooth.commands.ActionSink
import app.prefs.AppPrefs

class BleServerController(prefs: AppPrefs, serviceRequestDelegate: ActionSink) {
    /**
     * True from the first startAdvertising until stopAdvertising. It is set before the advertiser
     * is called, so it stays true even when the advertiser is null or the start throws.
     */
    var advertising = false
    var advertisingState = AdvertisingState()

    var gattServerHelper = GattServerManager(prefs, serviceRequestDelegate)
    var gattServerStarted = false


    fun stopGattServer() {
        // Closes the server but keeps the reference; the next startGattServer replaces it.
        gattServerHelper.server?.close()
        gattServerStarted = false
        ActionSink.AnalyticsLog.log("Stop GattServer")
    }

    fun startGattServer(context: Context, bluetoothManager: BluetoothManager) {
        if (!gattServerStarted) {
            // Set before opening, so if openGattServer returns null the flag still blocks later
            // starts until stopGattServer resets it.
            gattServerStarted = true
            gattServerHelper.server =
                bluetoothManager.openGattServer(context, gattServerHelper.callbackHandler)

            gattServerHelper.server?.let { server ->
                server.removeService(gattServerHelper.service)
                // Removing first keeps the same service from being registered twice on this
                // server; removing one that is absent has no effect.
                server.addService(gattServerHelper.service)
            }
            ActionSink.AnalyticsLog.log("Start GattServer")
        }
    }


    fun startAdvertising(txPower: Int) {
        if (!advertising) {
            advertising = true
            // Rebuilt on every start so the advertised UUIDs follow the current App.prefs
            // bondedDevice value.
            advertisingState.buildAdvertiseData()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // The set is identified by its callback, not by its parameters, so
                    // stopAdvertising must pass this same advSetCallback instance.
                    advertisingState.advertiser?.startAdvertisingSet(
                        AdvertisingConfig.createSetParameters(txPower),
                        advertisingState.advData,
                        advertisingState.advScanResponse,
                        null, null,
                        advertisingState.advSetCallback
                    )
                } catch (e: Exception) {
                    ActionSink.AnalyticsLog.log("EXCEPTION: $e")
                }
            } else {
                // Only the legacy path assigns advSettings. The txPower log below reads it outside
                // the try, and it is already set by then.
                advertisingState.advSettings = AdvertisingConfig.createSettings(txPower)
                try {
                    advertisingState.advertiser?.startAdvertising(
                        advertisingState.advSettings,
                        advertisingState.advData,
                        advertisingState.advScanResponse,
                        advertisingState.advCallback
                    )
                } catch (e: Exception) {
                    ActionSink.AnalyticsLog.log("EXCEPTION: $e")
                }
                ActionSink.AnalyticsLog.log("Advertising power: " + advertisingState.advSettings.txPowerLevel)
            }
            ActionSink.AnalyticsLog.log("Start AdvertisingSet")
        }
    }

    fun startSecondaryAdvertising(txPower: Int) {
        // No flag guards the secondary start, so each call asks the advertiser for another start
        // with the secondary callbacks.
        advertisingState.buildAdvertiseData()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                advertisingState.advertiser?.startAdvertisingSet(
                    AdvertisingConfig.createSetParameters(txPower),
                    advertisingState.advData,
                    advertisingState.advScanResponse,
                    null, null,
                    advertisingState.advSetCallbackSec
                )
            } catch (e: Exception) {
                ActionSink.AnalyticsLog.log("EXCEPTION: $e")
            }
        } else {
            advertisingState.advSettings = AdvertisingConfig.createSettings(txPower)
            try {
                advertisingState.advertiser?.startAdvertising(
                    advertisingState.advSettings,
                    advertisingState.advData,
                    advertisingState.advScanResponse,
                    advertisingState.advCallbackSec
                )
            } catch (e: Exception) {
                ActionSink.AnalyticsLog.log("EXCEPTION: $e")
            }
            ActionSink.AnalyticsLog.log("Advertising power: " + advertisingState.advSettings.txPowerLevel)
        }
        ActionSink.AnalyticsLog.log("Start AdvertisingSet 2")
    }

    fun stopAdvertising() {
        val state = advertisingState
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            state.advertiser?.stopAdvertisingSet(state.advSetCallback)
        } else {
            state.advertiser?.stopAdvertising(state.advCallback)
        }
        advertising = false
        ActionSink.AnalyticsLog.log("Stop AdvertisingSet")
    }

    /**
     * Stops only the secondary advertisement (its own callback) and leaves the primary's flag.
     */
    fun stopSecondaryAdvertising() {
        val state = advertisingState
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            state.advertiser?.stopAdvertisingSet(state.advSetCallbackSec)
        } else {
            state.advertiser?.stopAdvertising(state.advCallbackSec)
        }
        ActionSink.AnalyticsLog.log("Stop AdvertisingSet 2")
    }
}
