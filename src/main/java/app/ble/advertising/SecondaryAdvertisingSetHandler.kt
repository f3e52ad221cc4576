/*
 * Handles the start result of the secondary advertising set, which the controller passes as
 * advSetCallbackSec; its logic matches AdvertisingSetHandler line for line. A separate instance is
 * needed because stopAdvertisingSet finds a set by its callback, so stopSecondaryAdvertising can
 * end this set alone.
 */
package app.ble.advertising

import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import app.bluetooth.commands.ActionSink
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.events.ErrorMessage

class SecondaryAdvertisingSetHandler(val serviceDelegate: ActionSink) : AdvertisingSetCallback() {
    override fun onAdvertisingSetStarted(
        advertisingSet: AdvertisingSet?, txPower: Int, status: Int
    ) {
        super.onAdvertisingSetStarted(advertisingSet, txPower, status)
        if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
            ActionSink.AnalyticsLog.log("Advertising success")
        } else {
            ActionSink.AnalyticsLog.log("Advertising error code: $status")
            serviceDelegate.dispatchMessage(ErrorMessage(R.string.error_advertising_failure))
            // A failed secondary start moves the whole service to the same state as a failed
            // primary start.
            serviceDelegate.scheduleAction(
                ChangeStateAction(
                    null, if (serviceDelegate.isEnabled())
                        ServiceState.DISCONNECT_AND_SEARCH else ServiceState.DISBAND
                )
            )
        }
    }
}
