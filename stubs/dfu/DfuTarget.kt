// Stand-in for the car's main control as DFU target (a device this machine lacks), for tests; neither the real device
// nor the Nordic DFU service. It plays the target only as far as the reports the app listens to: the DFU library's
// local broadcasts (progress, completion, abort) with the extras DfuServiceListenerHelper reads, computed from the
// size of the file that DfuServiceInitiator handed to the service, and the library's progress notification (283).
package stubs.dfu

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import no.nordicsemi.android.dfu.DfuBaseService
import java.io.File

class DfuTarget(private val context: Context, serviceIntent: Intent) {

    val address: String = serviceIntent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS)!!
    private val size = File(serviceIntent.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!).length()
    private var received = 0L
    private val broadcasts = LocalBroadcastManager.getInstance(context)

    /** The library's abort request (DfuServiceController.abort) ends the upload as aborted. */
    private val actions = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // Only the abort action is handled here; the library's pause and resume actions
            // (DfuServiceController.pause/resume), which the real DfuBaseService obeys, have no
            // effect on this stub.
            if (intent.getIntExtra(DfuBaseService.EXTRA_ACTION, 0) == DfuBaseService.ACTION_ABORT) {
                finish(DfuBaseService.PROGRESS_ABORTED)
            }
        }
    }

    init {
        broadcasts.registerReceiver(actions, IntentFilter(DfuBaseService.BROADCAST_ACTION))
    }

    /** Takes the next [bytes] of the file (connecting first) and reports the percentage received. */
    fun receive(bytes: Long) {
        if (received == 0L) {
            report(DfuBaseService.PROGRESS_CONNECTING)
            report(DfuBaseService.PROGRESS_STARTING)
        }
        received = minOf(size, received + bytes)
        report((received * 100 / size).toInt())
    }

    /** Takes the rest of the file, validates it and restarts: the upload completed. */
    fun complete() {
        receive(size - received)
        report(DfuBaseService.PROGRESS_VALIDATING)
        report(DfuBaseService.PROGRESS_DISCONNECTING)
        finish(DfuBaseService.PROGRESS_COMPLETED)
    }

    private fun finish(state: Int) {
        broadcasts.unregisterReceiver(actions)
        report(state)
    }

    private fun report(progress: Int) {
        // Unlike the real service, these progress broadcasts carry no speed extras, so
        // DfuServiceListenerHelper reports a current and average speed of 0.
        broadcasts.sendBroadcast(
            Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(DfuBaseService.EXTRA_DATA, progress)
                .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
                .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1)
        )
        if (progress >= 0) {
            val notification = NotificationCompat.Builder(context, DfuBaseService.NOTIFICATION_CHANNEL_DFU)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setProgress(100, progress, false)
                .build()
            context.getSystemService(NotificationManager::class.java).notify(DfuBaseService.NOTIFICATION_ID, notification)
        }
    }
}
