/*
 * Drives a firmware upload from the UI. The select button logs in through an UpgradeConnection and
 * shows a firmware dialog. Once the controller has opened a file, updateFileInfo shows it and
 * enables upload, and the upload button starts DfuService against the bonded device. The DFU
 * library reports back through DfuProgressListener, which updates the status. The fields fileType,
 * filePath, fileUri and serviceController carry state between these steps. The progress listener
 * is registered in onCreate and unregistered in onDestroy, so events only reach a live activity.
 */
package com.brinovio.canblu.dfu

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.dfu.DfuAbortRunnable
import app.dfu.DfuCancelNotificationRunnable
import app.dfu.DfuFinishRunnable
import app.dfu.DfuSettingsFragment
import app.upgrade.ItemClickHandler
import app.upgrade.UpgradeConnection
import app.upgrade.UpgradeController
import app.upgrade.UpgradeDialog
import app.upgrade.UpgradeDialogCallback
import com.brinovio.canblu.config.App
import com.ets.qsafe.id.can.R
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * Firmware update of the main control: logs in to the server with the user name and password of
 * the settings (DfuSettingsFragment), lists the firmware files in an UpgradeDialog, downloads the
 * chosen one into the app's files and uploads it with Nordic DFU (DfuService) to the bonded main
 * control. Opened from the main control info page (request code 1004) and the about page.
 */
class DfuActivity : AppCompatActivity() {

    /** Type of the opened file for the DFU service; the server's "blu" files are zips. */
    var fileType = DfuBaseService.TYPE_AUTO
    var selectedFileType = DfuBaseService.TYPE_AUTO
    /**
     * filePath and fileUri locate the opened file; if either one is set, clearUi counts that as
     * having a file and enables the upload button.
     */
    var filePath: String? = null
    var fileUri: Uri? = null

    private lateinit var fileInfoView: TextView
    private lateinit var dateView: TextView
    private lateinit var settingsButton: Button
    private lateinit var selectButton: Button
    private lateinit var uploadButton: Button
    private lateinit var abortButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var statusView: TextView
    private lateinit var settingsContainer: View

    private lateinit var controller: UpgradeController
    /**
     * Set only by onUploadClicked and cleared by clearUi, so the abort button does nothing outside
     * an upload.
     */
    private var serviceController: DfuServiceController? = null
    /**
     * Kept in a field so that the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private val progressListener = DfuProgressListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dfu)

        // Every view must be bound before clearUi, at the end of onCreate, touches them.
        fileInfoView = findViewById(R.id.tvFileInfo)
        dateView = findViewById(R.id.tvDate)
        settingsButton = findViewById(R.id.dfuSettingsButton)
        selectButton = findViewById(R.id.dfuSelectButton)
        uploadButton = findViewById(R.id.dfuUploadButton)
        abortButton = findViewById(R.id.dfuAbortButton)
        progressBar = findViewById(R.id.dfuProgress)
        statusView = findViewById(R.id.dfuStatus)
        settingsContainer = findViewById(R.id.dfuSettingsContainer)

        // Mode 1: the "blu" requests, whose firmware files are zips saved into the app's files.
        controller = UpgradeController(this, 1)
        controller.listener = FirmwareFileListener(this)

        // The settings (server user name and password) stay hidden until their button is tapped.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.dfuSettingsContainer, DfuSettingsFragment())
                .commit()
        }
        // The settings are hidden again after every recreation, even if they were open before.
        settingsContainer.visibility = View.GONE
        settingsButton.setOnClickListener {
            settingsContainer.visibility =
                if (settingsContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        selectButton.setOnClickListener { onSelectClicked() }
        uploadButton.setOnClickListener { onUploadClicked() }
        abortButton.setOnClickListener { serviceController?.abort() }

        // Notification channels exist from Android 8 on; earlier versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this)
        }
        // Registering here, before any upload can start, ensures that no progress event is missed.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener)
        // Starts with no file and no upload: upload and abort are disabled, and progress and
        // status are hidden.
        clearUi(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener)
    }

    /**
     * Logs in to the server with the stored user name and password (two-step authorisation) and
     * shows the firmware list, which fills once the user data arrives.
     */
    private fun onSelectClicked() {
        // Missing settings give empty strings, which are sent as they stand.
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val connection = UpgradeConnection(this, 1)
        connection.login = preferences.getString("settings_user_name", "") ?: ""
        connection.password = preferences.getString("settings_password", "") ?: ""
        // buildAuthCode also stores its array in the controller before the connection is handed
        // over.
        connection.authCode = buildAuthCode()
        // Answers go to the controller's callbacks; each tap on select builds a new connection and
        // replaces the controller's old one.
        connection.listener = controller.callbacks
        controller.upgradeConnection = connection

        val selector = UpgradeDialog.FirmwareSelector(this)
        selector.title = getString(R.string.dfu_select_file)
        selector.negativeText = getString(android.R.string.cancel)
        selector.listener = ItemClickHandler(controller)
        // The dialog is stored in the controller and shown before login() is called.
        controller.dialog = selector.create()
        controller.dialog.show()

        connection.login()
    }

    /**
     * The access code (c5) of the server requests: the values the service login sends, with the
     * main control's stored bytes over their slots and the controller's checksum last, as hex.
     */
    private fun buildAuthCode(): String {
        // The array holds 37 values: slots 7 to 35 may be overwritten below, and slot 36 takes the
        // checksum.
        val data = intArrayOf(
            0xC7, 0x0C, 0x20, 0x20, 0x00, 0x00, 0x25, 0x33, 0x03, 0xCC, 0x00, 0x12, 0x00,
            0x12, 0x34, 0x6E, 0x43, 0xFF, 0x63, 0x8F, 0x1E, 0x5F, 0x4B, 0xD0, 0x81, 0x12,
            0x8A, 0x64, 0x21, 0x08, 0x12, 0x01, 0x82, 0x2B, 0x00, 0x00, 0x00
        )
        val store = App.prefs
        // Program type bytes 3..8 -> 7..12, CPU bytes 3..17 -> 13..27, program date bytes
        // 3..6 -> 28..31, get/set program bytes 3..6 -> 32..35.
        copyBytes(store?.programTypeBytes, 9, data, 7)
        copyBytes(store?.cpuBytes, 18, data, 13)
        copyBytes(store?.programDateBytes, 7, data, 28)
        copyBytes(store?.getSetProgBytes, 7, data, 32)
        // Computed after all the copies, from the array as filled.
        data[36] = controller.computeCrc(data, 36)
        controller.dataBytes = data
        // Returns the same array the controller now holds, in the controller's hex format.
        return controller.formatHex(data)
    }

    /**
     * Copies bytes from index 3 up to end (exclusive) into data starting at offset, as values from
     * 0 to 255. For example, an 18-byte cpuBytes gives 15 values in slots 13 to 27, and a byte of
     * -1 becomes 255.
     */
    private fun copyBytes(bytes: ByteArray?, end: Int, data: IntArray, offset: Int) {
        if (bytes != null && bytes.size >= end) {
            bytes.copyOfRange(3, end).forEachIndexed { i, b -> data[offset + i] = b.toInt() and 0xFF }
        }
    }

    /** Uploads the opened file to the bonded main control. */
    private fun onUploadClicked() {
        // Without a bonded device address nothing starts, and the buttons stay as they are.
        val address = App.prefs?.bondedDevice ?: return
        val starter = DfuServiceInitiator(address)
        // TYPE_AUTO sends the file as a zip; any other type is passed on with the file as a bin or
        // hex upload.
        if (fileType == DfuBaseService.TYPE_AUTO) {
            starter.setZip(fileUri, filePath)
        } else {
            starter.setBinOrHex(fileType, fileUri, filePath)
        }
        // The returned controller is what the abort button calls.
        serviceController = starter.start(this, DfuService::class.java)

        // Select, upload and settings stay disabled until clearUi runs.
        selectButton.isEnabled = false
        uploadButton.isEnabled = false
        settingsButton.isEnabled = false
        abortButton.isEnabled = true
        progressBar.isIndeterminate = true
        progressBar.visibility = View.VISIBLE
        statusView.visibility = View.VISIBLE
        statusView.text = "Uploading…"
    }

    /** Shows the opened firmware file: its name and size, and the date of the chosen firmware. */
    fun updateFileInfo(fileName: String, fileSize: Long, fileType: Int) {
        // Produces text such as "fw.zip (1024 bytes)".
        fileInfoView.text = String.format("%s (%d bytes)", fileName, fileSize)
        // With no selected item, the date line is cleared.
        dateView.text = controller.selectedItem?.date
        uploadButton.isEnabled = true
    }

    /**
     * Resets the buttons, progress and status after an upload; clearFile also forgets the opened
     * file (after a finished upload).
     */
    fun clearUi(clearFile: Boolean) {
        progressBar.visibility = View.INVISIBLE
        statusView.visibility = View.INVISIBLE
        selectButton.isEnabled = true
        settingsButton.isEnabled = true
        abortButton.isEnabled = false
        if (clearFile) {
            filePath = null
            fileUri = null
            fileInfoView.text = null
            dateView.text = null
        }
        // After clearUi(false), a file that stays open can be uploaded again; after clearUi(true),
        // the upload button is off.
        uploadButton.isEnabled = filePath != null || fileUri != null
        // Dropping the controller makes any later tap on abort do nothing.
        serviceController = null
    }

    fun showMessage(@StringRes messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Forgets the file and reports RESULT_OK to the activity that started this one for a result.
     */
    fun onDfuFinished() {
        clearUi(true)
        Toast.makeText(this, "Firmware updated", Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
    }

    /**
     * Steps that have no percentage switch the bar back to indeterminate.
     */
    private fun showStatus(status: String) {
        progressBar.isIndeterminate = true
        statusView.text = status
    }

    /**
     * For example, 42 sets the bar to 42 and the status to "42%".
     */
    private fun showProgress(percent: Int) {
        progressBar.isIndeterminate = false
        progressBar.progress = percent
        statusView.text = String.format("%d%%", percent)
    }

    /**
     * Receives the DFU service's progress. The last three events wait 200 ms before they run, as
     * the service posts its last notification (283) after the event, and the notification is
     * cancelled then.
     */
    class DfuProgressListener(@JvmField val dfuActivity: DfuActivity) : DfuProgressListenerAdapter() {

        /**
         * Bound to the main looper, so the delayed runnables run on the UI thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        override fun onDeviceConnecting(deviceAddress: String) {
            dfuActivity.showStatus("Connecting…")
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            dfuActivity.showStatus("Starting…")
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            dfuActivity.showStatus("Starting bootloader…")
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            dfuActivity.showProgress(percent)
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            dfuActivity.showStatus("Validating…")
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            dfuActivity.showStatus("Disconnecting…")
        }

        override fun onDfuCompleted(deviceAddress: String) {
            // Each delayed runnable is handed this listener, whose dfuActivity field is exposed as
            // a plain field to Java callers.
            handler.postDelayed(DfuFinishRunnable(this), 200)
        }

        override fun onDfuAborted(deviceAddress: String) {
            handler.postDelayed(DfuAbortRunnable(this), 200)
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            // The opened file is kept so the same file can be uploaded again; the UI resets at
            // once, and only the delayed runnable waits.
            dfuActivity.clearUi(false)
            Toast.makeText(dfuActivity, "Upload failed: $message", Toast.LENGTH_LONG).show()
            handler.postDelayed(DfuCancelNotificationRunnable(this), 200)
        }
    }

    /**
     * The UpgradeController's listener: UpgradeController.openFirmwareFile opens the downloaded
     * file in this activity.
     */
    class FirmwareFileListener(val activity: DfuActivity) : UpgradeDialogCallback
}
