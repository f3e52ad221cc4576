/*
 * Holds the mutable results that CanbusParser writes: identity strings, mode flags, device lists,
 * and per-id keychain and scan-program maps. The constructor seeds keychains with one entry per
 * ID_1..ID_8 and scanPrograms with zero for SCAN_PROGRAM_1..9, because the parser's replace calls
 * only update keys that already exist.
 */
package app.canbus.control

import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.bluetooth.data.Keychain
import java.util.Collections
import java.util.SortedMap
import java.util.TreeMap

class CanbusState {
    var mainControl: MainControl? = null  // bluetooth control device mac address, program date, program version

    /**
     * These stay null until a long device-status reply arrives, and reset sets serviceMode back to
     * null.
     */
    var serviceMode: Boolean? = null
    var pin: Boolean? = null
    var pin6: Boolean = false

    var programNumber: String? = null
    var bleProgramType: String? = null
    var cpu: String? = null
    var programDate: String? = null
    var programVersion: String? = null

    var connected: Boolean = false
    var scanning: Boolean = false

    var itemCount: Int = 0
    var hexDump: String? = null
    var activeDevices: String? = null

    /**
     * synchronizedSortedMap locks single calls only, so iterating its views needs the map's lock.
     */
    var keychains: SortedMap<Int, Keychain> = Collections.synchronizedSortedMap(TreeMap<Int, Keychain>())
    var connectedDevices: List<Int> = listOf()  // connected BLE keychains or smartphone devices
    var devices: List<Int> = listOf()
    var flags: List<Int> = listOf()
    var scanPrograms = HashMap<Int, Int>()

    init {
        initScanPrograms()
        listOf(
            CommandData.ID_1,
            CommandData.ID_2,
            CommandData.ID_3,
            CommandData.ID_4,
            CommandData.ID_5,
            CommandData.ID_6,
            CommandData.ID_7,
            CommandData.ID_8
        ).forEach {
            // Each seeded entry carries its id and its device number.
            keychains[it.value] = Keychain().apply {
                id = it.value
                deviceNumber = it.number
            }
        }
    }

    fun initScanPrograms() {
        listOf(
            CommandData.SCAN_PROGRAM_1,
            CommandData.SCAN_PROGRAM_2,
            CommandData.SCAN_PROGRAM_3,
            CommandData.SCAN_PROGRAM_4,
            CommandData.SCAN_PROGRAM_5,
            CommandData.SCAN_PROGRAM_6,
            CommandData.SCAN_PROGRAM_7,
            CommandData.SCAN_PROGRAM_8,
            CommandData.SCAN_PROGRAM_9
        ).forEach {
            scanPrograms[it.value] = 0
        }
    }

    fun isReady(): Boolean {
        // Ready needs at least one connected device and no scan running. reset empties
        // connectedDevices, which makes this false.
        return connectedDevices.isNotEmpty() && !scanning
    }

}
