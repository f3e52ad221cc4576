/*
 * Reacts to the start result of the primary advertising set, which the controller passes as
 * advSetCallback on API 26 and later. On success it only logs; on failure it hands an error
 * message and a state change to the ActionSink.
 */
package app.ble.advertising

import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import app.bluetooth.commands.ActionSink
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.events.ErrorMessage

class AdvertisingSetHandler(val serviceDelegate: ActionSink) : AdvertisingSetCallback() {
    override fun onAdvertisingSetStarted(
        advertisingSet: AdvertisingSet?, txPower: Int, status: Int
    ) {
        // Only the status is used. advertisingSet and txPower are ignored, so a failed start with
        // a null set is handled the same way.
        super.onAdvertisingSetStarted(advertisingSet, txPower, status)
        // Any status but ADVERTISE_SUCCESS posts the error message before the state
        // change. The next state depends on bonding: DISCONNECT_AND_SEARCH if bonded, else
        // DISBAND.
        if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
            ActionSink.AnalyticsLog.log("Advertising success")
        } else {
            ActionSink.AnalyticsLog.log("Advertising error code: $status")
            serviceDelegate.dispatchMessage(ErrorMessage(R.string.error_advertising_failure))
            serviceDelegate.scheduleAction(
                ChangeStateAction(
                    null, if (serviceDelegate.isEnabled())
                        ServiceState.DISCONNECT_AND_SEARCH else ServiceState.DISBAND
                )
            )
        }
    }
}
