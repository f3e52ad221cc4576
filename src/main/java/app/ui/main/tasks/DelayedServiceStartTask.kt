package app.ui.main.tasks

import android.bluetooth.BluetoothAdapter
import app.bluetooth.commands.ActionSink
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.activities.main.MainActivity
import kotlinx.coroutines.delay

class DelayedServiceStartTask(private val activity: MainActivity) {

    suspend fun run() {
        // Read before the delay, so a change to autoConnectEnabled during the wait does not affect this
        // run.
        val shouldConnect = activity.autoConnectEnabled
        ActionSink.AnalyticsLog.log("Automatic connection requested")
        // Three-second pause before checking the stored device and the bound service.
        delay(3000)
        // Connect only when a bonded device is stored, no service is bound yet, and connecting was
        // requested.
        val hasDevice = App.prefs?.bondedDevice != null &&
                activity.bluetoothService == null &&
                shouldConnect
        ActionSink.AnalyticsLog.log("Automatic connection executed: $hasDevice")
        if (hasDevice) {
            activity.startBluetoothService()
        } else {
            // Service already present but the Bluetooth adapter is switched off
            val prefsAvailable = App.prefs?.bondedDevice != null &&
                    activity.bluetoothService != null &&
                    !BluetoothAdapter.getDefaultAdapter().isEnabled &&
                    shouldConnect
            // Also reconnect when a service exists but the adapter is off.
            if (prefsAvailable) {
                activity.startBluetoothService()
            }
        }
    }
}
