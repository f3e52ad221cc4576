/*
 * Suspends while passing the given action to communicationManager.request with null as its second
 * argument.
 */
package app.bluetooth.jobs

import com.brinovio.canblu.bluetooth.communication.CancellableDelayChangeStateAction

suspend fun runDelayedRequest(
    communicationManager: CommunicationManager,
    action: CancellableDelayChangeStateAction,
) {
    communicationManager.request(action, null)
}
