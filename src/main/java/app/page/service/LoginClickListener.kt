/*
 * Handles the service login tap by hiding the button behind a progress bar; with no active network
 * it shows a toast and restores the button. Otherwise it fills an UpgradeHelper with the typed
 * credentials and an auth code, then starts the login on a new UpgradeHandler. The auth code comes
 * from a fixed 37-value table overlaid with bytes from App.prefs and closed by a checksum. The
 * result reaches the given UpgradeHelperListener through the helper's callback, and the toast
 * reference is shared with that listener.
 */
package app.page.service

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import app.page.service.UpgradeHelper.UpgradeHelperListener
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.pages.service.UpgradeHandler
import kotlin.jvm.internal.Ref

class LoginClickListener(
    private val dialogBuilder: CancelableDialog.Builder,
    private val loginButton: Button,
    private val progressBar: ProgressBar,
    private val contentView: Ref.ObjectRef<View>,
    private val upgradeHelperListener: UpgradeHelperListener,
    private val toast: Ref.ObjectRef<Toast>
) : View.OnClickListener {
    /**
     * Sends the upgrade call to the server or displays warnings in case of
     * user error or missing connection
     *
     * @param v the [View] calling this [OnClickListener]
     */
    override fun onClick(v: View?) {
        val connectivityManager =
            dialogBuilder.context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager

        // Hiding the button before the network check keeps it from being tapped again while a
        // login is pending.
        loginButton.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // Only the presence of an active network is tested, not whether that network reaches the
        // server.
        if (connectivityManager.activeNetwork != null) {
            val loginEditView = contentView.element.findViewById<EditText>(R.id.loginEditView)
            val passEditView = contentView.element.findViewById<EditText>(R.id.passwordEditView)

            val upgradeHelper = UpgradeHelper(dialogBuilder.context)
            upgradeHelper.listener = upgradeHelperListener
            upgradeHelper.login = loginEditView.text.toString()
            upgradeHelper.password = passEditView.text.toString()

            // There are 37 values. Indices 0–35 are the payload and index 36 is replaced by the
            // checksum below. Slots filled from App.prefs keep these values when their
            // source is null or too short.
            val inputData = intArrayOf(
                0xC7,
                0x0C,
                0x20,
                0x20,
                0x00,
                0x00,
                0x25,
                0x33,
                0x03,
                0xCC,
                0x00,
                0x12,
                0x00,
                0x12,
                0x34,
                0x6E,
                0x43,
                0xFF,
                0x63,
                0x8F,
                0x1E,
                0x5F,
                0x4B,
                0xD0,
                0x81,
                0x12,
                0x8A,
                0x64,
                0x21,
                0x08,
                0x12,
                0x01,
                0x82,
                0x2B,
                0x00,
                0x00,
                0x00
            )
            // The helper holds this same array, so the overlays and checksum written below also
            // show in upgradeHelper.data.
            upgradeHelper.data = inputData

            //The 6 ProgType Bytes are written over positions 7 to 12
            var i = 0

            var lsProgramTypeBytes = App.prefs?.programTypeBytes

            var bytesPrep: ByteArray? = null

            // A size of at least 9 is the least that lets copyOfRange(3, 9) succeed; shorter
            // arrays would throw, so they are skipped.
            if (lsProgramTypeBytes != null && lsProgramTypeBytes.size >= 9) {
                bytesPrep = lsProgramTypeBytes.copyOfRange(3, 9)

                while (i <= 5) {
                    // Slot i + 7 is computed before i++ runs, so source byte 3 + i lands in slot 7
                    // + i. Masking turns a negative Byte such as -1 into 255.
                    inputData[i + 7] = bytesPrep[i++].toInt() and 0xFF
                }
            }

            //Same procedure for the CPU Bytes
            bytesPrep = null
            i = 0

            val lsCpuBytes = App.prefs?.cpuBytes

            if (lsCpuBytes != null && lsCpuBytes.size >= 18) {
                bytesPrep = lsCpuBytes.copyOfRange(3, 18)

                while (i <= 14) {
                    // copyOfRange(3, 18) yields 15 bytes, so source bytes 3..17 fill slots 13..27.
                    inputData[i + 13] = bytesPrep[i++].toInt() and 0xFF

                }
            }

            //Same procedure for the Program Dates
            bytesPrep = null
            i = 0

            val lsProgramDateBytes = App.prefs?.programDateBytes

            if (lsProgramDateBytes != null && lsProgramDateBytes.size >= 7) {
                bytesPrep = lsProgramDateBytes.copyOfRange(3, 7)

                while (i <= 3) {
                    // Source bytes 3..6 fill slots 28..31.
                    inputData[i + 28] = bytesPrep[i++].toInt() and 0xFF
                }
            }

            bytesPrep = null
            i = 0

            //Same procedure for the GetSetProg Bytes
            val lsGetSetPrgBytes = App.prefs?.getSetProgBytes

            if (lsGetSetPrgBytes != null && lsGetSetPrgBytes.size >= 7) {
                bytesPrep = lsGetSetPrgBytes.copyOfRange(3, 7)

                while (i <= 3) {
                    // Source bytes 3..6 fill slots 32..35, which is the last payload slot.
                    inputData[i + 32] = bytesPrep[i++].toInt() and 0xFF
                }
            }

            //Checksum for the first 36 input bytes
            var chksum = 0
            i = 0

            // A bitwise checksum over slots 0..35, lowest bit first. Each data bit is XORed into
            // chksum's low bit; if that bit is then 1, the shifted value is XORed with 0x8C, and
            // otherwise it is only shifted. Example: chksum 0 and bit 1 give (1 xor 0x18) >>> 1 or
            // 0x80 = 0x8C.
            do {
                var value = inputData[i++]
                var bitsLeft = 8

                while (bitsLeft != 0) {
                    val mixed = chksum xor (value and 1)
                    //Carry Section
                    chksum = if (mixed and 1 > 0) {
                        (mixed xor 0x18).ushr(1).or(0x80)
                    } else {
                        mixed.ushr(1)
                    }
                    value = value ushr 1
                    bitsLeft--
                }
            } while (i <= 35)

            inputData[36] = chksum and 0xff

            var authCode = String()

            //Converting obtained hex values to usable String for server communications
            for (index in 0..35) {
                // Each value becomes two uppercase hex digits and a space, so 12 becomes "0C ".
                // The checksum follows with no trailing space, which gives 110 characters in all.
                authCode += String.format("%02X", inputData[index]) + " "
            }
            authCode += String.format("%02X", inputData[36])

            upgradeHelper.authCode = authCode

            // The handler gets the helper's callback before logIn. That callback forwards success
            // to onCancelled and errors to onError of upgradeHelperListener.
            upgradeHelper.upgradeHandler = UpgradeHandler()
            upgradeHelper.upgradeHandler.setListener(upgradeHelper.upgradeCallback)
            upgradeHelper.upgradeHandler.buildService()
            upgradeHelper.upgradeHandler
                .logIn(upgradeHelper.login, upgradeHelper.password, upgradeHelper.authCode)

            return
        }

        // Cancelling the previous toast first keeps repeated taps from queueing toasts behind each
        // other.
        toast.element?.cancel()

        toast.element = Toast.makeText(
            dialogBuilder.context,
            R.string.page_service_info_no_internet_connection,
            Toast.LENGTH_LONG
        )

        toast.element?.show()

        loginButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }
}
