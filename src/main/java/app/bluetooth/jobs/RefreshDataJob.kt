/*
 * Polls forever with a GET_DEVICES NotifyAction sent through the communication manager. The loop
 * has no exit of its own, so it stops only when the coroutine is cancelled or delay or request
 * throws.
 */
package app.bluetooth.jobs

import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import kotlinx.coroutines.delay

/**
 * Requests the device list every 22 seconds while [condition] holds.
 */
suspend fun runRefreshDataJob(
    condition: () -> Boolean,
    communicationManager: CommunicationManager,
) {
    // The first request comes only after a full period. After that, condition is checked again
    // each cycle, so a false result skips that send but keeps the loop running.
    delay(22000L)
    while (true) {
        if (condition()) {
            communicationManager.request(NotifyAction(CommandType.GET_DEVICES), null)
        }
        delay(22000L)
    }
}
