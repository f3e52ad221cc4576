/*
 * Maps system Bluetooth broadcasts onto a ServiceListener. Bond changes and adapter power changes
 * become changeState calls, sometimes after an ErrorMessage sent to handleAction, and the
 * listener's isConnected and isDeviceConnected answers decide which ones go through.
 */
package bluetooth.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.bluetooth.callback.ServiceListener
import app.bluetooth.commands.ActionSink
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.events.ErrorMessage

internal class BluetoothEventReceiver (val delegate: ServiceListener) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        when (intent.action) {
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                // The bond state is read from the device object, not from EXTRA_BOND_STATE. A
                // missing device gives a null state, which matches no branch.
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val state = device?.bondState
                when {
                    state == BluetoothDevice.BOND_BONDING -> {
                        ActionSink.AnalyticsLog.log("DEVICE BONDING")
                        delegate.isConnected()
                    }
                    state == BluetoothDevice.BOND_BONDED -> {
                        ActionSink.AnalyticsLog.log("DEVICE BONDED: ${device.address}")
                        // BONDED is forwarded in two cases: the intent's own bond-state extra also
                        // says bonded while the listener reports no connection, or this device is
                        // the listener's own, whatever that extra says.
                        val notConnected = intent.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE, 0
                        ) == BluetoothDevice.BOND_BONDED && !delegate.isConnected()
                        if (notConnected || delegate.isDeviceConnected(device)) {
                            delegate.changeState(ChangeStateAction(device, ServiceState.BONDED))
                        }
                    }
                    // A lost bond is acted on only for the device the listener reports as its own;
                    // losses on other devices fall through without any call.
                    state == BluetoothDevice.BOND_NONE && delegate.isDeviceConnected(device) -> {
                        // A reason of 0 reports a bonding error and moves to DISBAND. Any other
                        // reason, including a missing extra read as -1, moves to UNPAIR.
                        when (intent.getIntExtra("android.bluetooth.device.extra.REASON", -1)) {
                            0 -> {
                                delegate.handleAction(ErrorMessage(R.string.error_bonding_issue))
                                delegate.changeState(ChangeStateAction(device, ServiceState.DISBAND))
                            }
                            else -> {
                                // The fail-to-bond error is added only when the bond was lost
                                // while still bonding, that is, when the previous state was
                                // BOND_BONDING.
                                when (intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)) {
                                    BluetoothDevice.BOND_BONDING -> delegate.handleAction(ErrorMessage(R.string.error_fail_to_bond))
                                }
                                delegate.changeState(ChangeStateAction(device, ServiceState.UNPAIR))
                            }
                        }
                        ActionSink.AnalyticsLog.log("Fail to bond: ${intent.extras}")
                    }
                }
            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (state) {
                    // The action carries a null device because the adapter event names none.
                    // Searching restarts only if the listener reports a connection.
                    BluetoothAdapter.STATE_ON -> if (delegate.isConnected()) {
                        delegate.changeState(
                            ChangeStateAction(
                                null,
                                ServiceState.SEARCHING
                            )
                        )
                    }
                    // The error is sent before the state change. DISCONNECT or DISBAND is then
                    // chosen by whether a connection is reported at that moment.
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        delegate.handleAction(ErrorMessage(R.string.error_gatt_disconnected))
                        delegate.changeState(
                            ChangeStateAction(
                                null,
                                if (delegate.isConnected()) ServiceState.DISCONNECT else ServiceState.DISBAND
                            )
                        )
                    }
                }
            }
        }
    }
}
