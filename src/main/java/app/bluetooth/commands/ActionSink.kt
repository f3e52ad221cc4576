/*
 * Gathers the calls by which the BLE parts pass on messages, received bytes and jobs to schedule,
 * with a delay that defaults to null; AnalyticsLog gives every part one call that feeds both the
 * diagnostics buffer and the debug log.
 */
package app.bluetooth.commands

import app.bluetooth.action.StateAction
import app.bluetooth.jobs.BluetoothHelper
import app.gesture.LogBuffer
import timber.log.Timber

/**
 * What the BLE parts (advertising, GATT server, parser, receive queue) hand their results to;
 * ServiceManager implements it.
 */
interface ActionSink {
    fun dispatchMessage(message: StateAction)
    fun isEnabled(): Boolean
    fun onDataFetched()
    fun onDataReceived(byteArray: ByteArray)
    fun scheduleAction(action: BluetoothHelper, delay: Long? = null)

    object AnalyticsLog {
        /**
         * Keeps the line for the diagnostics file (LogBuffer, which SendDiagnosticsAction writes as it is, so each
         * entry carries its line end) and writes it to the debug log. A full buffer drops its oldest line.
         */
        @JvmStatic
        fun log(msg: String) {
            // offerLast fails only when the deque is at capacity, and each failure drops the head,
            // so the loop ends as soon as one slot is free.
            while (!LogBuffer.queue.offerLast("$msg\n")) LogBuffer.queue.pollFirst()
            Timber.d(msg)
        }
    }
}
