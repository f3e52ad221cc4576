/*
 * Lets helpers call back into their host: NotificationHelper posts notifications through
 * showNotification, while other members change or report connection state, disconnect, or pass on
 * a StateAction.
 */
package app.bluetooth.callback

import android.app.Notification
import android.bluetooth.BluetoothDevice
import app.bluetooth.action.StateAction
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction

interface ServiceListener {

    fun showNotification(notification: Notification)

    fun changeState(action: ChangeStateAction)

    fun disconnect()

    fun isConnected(): Boolean

    fun isDeviceConnected(device: BluetoothDevice?): Boolean

    fun handleAction(action: StateAction)

}
