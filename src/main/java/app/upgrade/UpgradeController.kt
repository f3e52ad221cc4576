/*
 * Holds the state shared by the upgrade screen: the dialog, the listener and the connection. All
 * three are lateinit and must be assigned before the callbacks use them. The callbacks object
 * turns upgrade events into toasts, fills the dialog's adapter when the list arrives, and opens a
 * downloaded firmware through openFirmwareFile. The class also offers a bitwise CRC-8 and a hex
 * dump for int arrays holding byte values.
 */
package app.upgrade

import android.content.Context
import android.widget.Toast

import com.brinovio.canblu.dfu.DfuActivity
import com.brinovio.canblu.view.pages.service.UserDataItem

class UpgradeController(private val context: Context?, mode: Int) {
    lateinit var dialog: UpgradeDialog
    lateinit var listener: UpgradeDialogCallback
    lateinit var upgradeConnection: UpgradeConnection

    var userName: String = ""
    var password: String = ""
    var deviceKey: String = ""
    var dataBytes: IntArray? = null
    var selectedItem: UserDataItem? = null

    val callbacks = object : UpgradeListener {
        override fun onLogInError(error: UpgradeError?) {
            Toast.makeText(context, "Login error: " + error?.message, Toast.LENGTH_LONG).show()
        }

        override fun onLogInSuccess() {}
        override fun onFirmwareError(error: UpgradeError?) {
            Toast.makeText(context, "Unable download upgrade file: " + error?.message, Toast.LENGTH_LONG).show()
        }

        override fun onFirmwareDownloaded(fileName: String) {
            Toast.makeText(context, "Received upgrade file", Toast.LENGTH_LONG).show()
            openFirmwareFile(this@UpgradeController, fileName)
        }

        override fun onFirmwareDownloadStart(item: UserDataItem?) {
        }

        // Fills the adapter, then reports row 0 to the adapter's callback as if it had been
        // tapped. An empty list leaves the adapter as it was.
        override fun onUserDataLoaded(firmwares: List<UserDataItem>) {
            val upgradeDialog = dialog
            if (firmwares.isNotEmpty()) {
                val adapter = upgradeDialog.presenter
                adapter.items = firmwares
                adapter.notifyDataSetChanged()
                adapter.itemSelectedCallback?.onItemClick(0, firmwares[0])
            }
        }

        override fun onUserDataError(error: UpgradeError?) {
            Toast.makeText(context, "Unable download upgrade list: " + error?.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Processes the low eight bits of each of the first len values, least significant bit first.
     * Each set-bit step amounts to shifting right and XORing 0x8C. For [0x01] the eight steps give
     * 0x5E. A len of 0 returns 0, and a len larger than data.size throws.
     */
    fun computeCrc(data: IntArray, len: Int): Int {
        var j: Int
        var i = 0
        var crc = 0
        while (i < len) {
            var `val` = data[i]
            crc = crc and 0xFF
            j = 0
            do {
                crc = crc xor (`val` and 0x01)
                if (crc and 0x01 > 0) {
                    crc = (crc xor 0x18) ushr 0x01
                    crc = crc or 0x80
                } else {
                    crc = crc ushr 1
                }
                `val` = `val` ushr 0x01
                j++
            } while (j <= 7)
            i++
        }
        return crc
    }

    /**
     * Needs at least one element, because the last one is read at index size - 1. For example,
     * [0x0A, 0xFF] gives "0A FF".
     */
    fun formatHex(data: IntArray): String {
        val out = StringBuilder()
        for (i in 0 until data.size - 1) {
            out.append(String.format("%02X", data[i]))
            out.append(" ")
        }
        out.append(String.format("%02X", data[data.size - 1]))
        return out.toString()
    }

    companion object {
        @JvmStatic
        fun openFirmwareFile(controller: UpgradeController?, fileName:String?) {
            // Throws a cast error unless listener is a DfuActivity.FirmwareFileListener. The file
            // is resolved by name in the activity's private files directory, which is where
            // UpgradeClient writes blu downloads.
            val callback = (controller?.listener as DfuActivity.FirmwareFileListener)
            callback.activity.fileType = callback.activity.selectedFileType
            // Clearing fileUri leaves filePath as the only reference to the chosen file.
            callback.activity.filePath = null
            callback.activity.fileUri = null
            val mFileInfoFw = callback.activity.getFileStreamPath(fileName)

            callback.activity.filePath = mFileInfoFw.absolutePath

            callback.activity.updateFileInfo(mFileInfoFw.name, mFileInfoFw.length(), callback.activity.fileType)
        }
    }


}
