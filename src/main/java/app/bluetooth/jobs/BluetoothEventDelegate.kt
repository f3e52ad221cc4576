/*
 * Contract for a suspending handler of Bluetooth events: a prepare call, plus one callback each
 * for change-state, receive and notify actions.
 */
package app.bluetooth.jobs

import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.ReceiveAction

interface BluetoothEventDelegate {
    suspend fun prepare()
    suspend fun changeState(action: ChangeStateAction)
    suspend fun receive(action: ReceiveAction)
    suspend fun notify(action: NotifyAction)
}
