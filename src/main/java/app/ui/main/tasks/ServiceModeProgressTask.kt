/*
 * Runs the same timed teardown for service mode: after the activity's response timeout it
 * dismisses and nulls the service-mode dialog, clears the pending service mode, and shows the
 * optional result text.
 */
package app.ui.main.tasks

import com.brinovio.canblu.bluetooth.events.InfoMessage
import com.brinovio.canblu.view.activities.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ServiceModeProgressTask(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val resultText: Int?
) {

    suspend fun run() {
        delay(activity.responseTimeoutMillis)
        scope.launch(Dispatchers.Main) {
            activity.serviceModeDialog?.dismiss()
            activity.serviceModeDialog = null
            activity.pendingServiceMode = null
            resultText?.let {
                activity.showInfoMessage(InfoMessage(it))
            }
        }
    }
}
