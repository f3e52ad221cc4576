/*
 * Waits for the activity's response timeout, then on the main thread dismisses and clears the
 * activity's progress dialog and, when a result text resource was given, shows it as an info
 * message.
 */
package app.ui.main.tasks

import com.brinovio.canblu.bluetooth.events.InfoMessage
import com.brinovio.canblu.view.activities.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProgressDialogTask(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val resultText: Int?
) {

    suspend fun run() {
        delay(activity.responseTimeoutMillis)
        scope.launch(Dispatchers.Main) {
            activity.progressDialog?.dismiss()
            activity.progressDialog = null
            resultText?.let {
                activity.showInfoMessage(InfoMessage(it))
            }
        }
    }
}
