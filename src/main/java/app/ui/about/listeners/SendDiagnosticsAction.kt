/*
 * Writes a diagnostic report to "file0.log" in the app files directory. The report holds the
 * page's subject and description, the bonded device, the SDK level and model, and every buffered
 * log line. It then queues a unique WorkManager job that syncs the report once a network
 * connection exists.
 */
package app.ui.about.listeners

import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.bluetooth.commands.ActionSink
import app.gesture.LogBuffer
import app.prefs.AppPrefs
import com.brinovio.canblu.config.App
import com.brinovio.canblu.utils.WorkScheduler
import com.brinovio.canblu.view.pages.app.AboutAppPage
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**
 * Writes diagnostic data to a log file and schedules its sync with the server.
 */
class SendDiagnosticsAction(private val page: AboutAppPage) : () -> Unit {

    override fun invoke() {
        // Both the `!!` here and the one on the WorkManager call throw if the page has no context.
        val devicesStorage = AppPrefs(page.context!!)
        val appBondedDevices = "${devicesStorage.bondedDevice}"
        val deviceLog = LogBuffer
        // The list order matters: index 0 is the subject, index 1 the description and index 2 the
        // bonded device, read back below by getOrNull.
        val inputValues = listOf(
            page.diagnosticSubject,
            page.diagnosticDescription,
            appBondedDevices,
        )

        var dataOutputStream: BufferedWriter? = null
        try {

            val outputFile = File("${App.appContext?.filesDir}", "file0.log")
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }
            // FileWriter without the append flag truncates the file, so each run replaces the
            // previous report.
            val fileWriter = FileWriter(outputFile)
            dataOutputStream = BufferedWriter(fileWriter)
            // A missing or empty value is written as an empty string after the label.
            dataOutputStream.write("Subject: ${inputValues.getOrNull(0)?.takeIf { it.isNotEmpty() } ?: ""}\n")
            dataOutputStream.write("Description: ${inputValues.getOrNull(1)?.takeIf { it.isNotEmpty() } ?: ""}\n")
            dataOutputStream.write("Sdk: ${Build.VERSION.SDK_INT}\n")
            dataOutputStream.write("Model: ${Build.MODEL}\n")
            dataOutputStream.write("Program version: com.ets.qsafe.id.can_1.1.50-70\n")
            dataOutputStream.write("Bonded in app: ${inputValues.getOrNull(2)?.takeIf { it.isNotEmpty() } ?: ""}\n\n")
            // Each queued entry is written exactly as stored, with no separator added between
            // entries.
            deviceLog.queue.forEach {
                dataOutputStream.write(it)
            }
            dataOutputStream.flush()

        } catch (exception: Exception) {
            // A write failure is only logged; the sync job is still scheduled below with whatever
            // was written.
            ActionSink.AnalyticsLog.log("EXCEPTION: $exception")
        } finally {
            // The writer is closed in finally so the file handle is released even after an
            // exception; a failing close is also only logged.
            try {
                dataOutputStream?.close()
            } catch (e: Exception) {
                ActionSink.AnalyticsLog.log("EXCEPTION: $e")
            }
        }


        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = OneTimeWorkRequest.Builder(WorkScheduler.SyncDataWithServer::class.java)
            .setConstraints(constraints)
            .addTag("WorkSchedulerLogRequest")
            .build()

        // The KEEP policy ignores this request while a job with the same unique name is still
        // pending, so repeated taps queue at most one sync.
        WorkManager.getInstance(page.context!!)
            .beginUniqueWork(
                "WorkSchedulerLogRequest",
                ExistingWorkPolicy.KEEP,
                workRequest
            )
            .enqueue()
    }
}
