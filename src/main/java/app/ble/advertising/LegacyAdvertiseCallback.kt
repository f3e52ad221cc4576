/*
 * Handles start results on devices below API 26, where the controller uses one instance as
 * advCallback and another as advCallbackSec. A failure sends the same error message and state
 * change as the set handlers; a success only logs.
 */
package app.ble.advertising

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import app.bluetooth.commands.ActionSink
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.events.ErrorMessage

/**
 * The legacy advertiser identifies an advertisement by its callback, so two instances let the
 * primary and secondary be stopped separately.
 */
class LegacyAdvertiseCallback(val serviceDelegate: ActionSink) : AdvertiseCallback() {
    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)
        ActionSink.AnalyticsLog.log("Advertising error code: $errorCode")
        serviceDelegate.dispatchMessage(ErrorMessage(R.string.error_advertising_failure))
        serviceDelegate.scheduleAction(
            ChangeStateAction(
                null, if (serviceDelegate.isEnabled())
                    ServiceState.DISCONNECT_AND_SEARCH else ServiceState.DISBAND
            )
        )
    }

    override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
        super.onStartSuccess(settingsInEffect)
        ActionSink.AnalyticsLog.log("Advertising success")
    }
}
