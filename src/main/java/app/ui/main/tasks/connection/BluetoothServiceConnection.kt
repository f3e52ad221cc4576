/*
 * Relays binding callbacks to a delegate: a connected binder goes to onServiceBound, while a dead
 * binding, a null binding and a disconnect all end in onConnectionFailed.
 */
package app.ui.main.tasks.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.bluetooth.commands.ActionSink

/**
 * [ServiceConnection] that logs binding events and forwards them
 * to a [ConnectionDelegate].
 */
class BluetoothServiceConnection(
    private val delegate: ConnectionDelegate
) : ServiceConnection {

    override fun onBindingDied(name: ComponentName?) {
        super.onBindingDied(name)
        ActionSink.AnalyticsLog.log("Binding died")
        delegate.onConnectionFailed()
    }

    override fun onNullBinding(name: ComponentName?) {
        super.onNullBinding(name)
        ActionSink.AnalyticsLog.log("Null binding")
        delegate.onConnectionFailed()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        ActionSink.AnalyticsLog.log("Service connected")
        delegate.onServiceBound(service)
    }

    /**
     * Android may deliver onServiceConnected again if the service restarts, so the delegate can
     * see a failure followed by a fresh binder.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        ActionSink.AnalyticsLog.log("Service disconnected")
        delegate.onConnectionFailed()
    }
}
