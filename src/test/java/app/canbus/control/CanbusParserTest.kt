/*
 * Feeds hand-built records into ServiceManager.receive on a Robolectric-created BluetoothService
 * and reads the parsed values back from dataManager.state. Records in one ReceiveAction are handed
 * over together. The assertions expect a status record sent after a key record to still set that
 * key's type and connection state. A later receive can update or reset single fields, and a frame
 * marked as failing its CRC must leave the state untouched.
 */
package app.canbus.control

import com.brinovio.canblu.bluetooth.communication.ReceiveAction
import com.brinovio.canblu.bluetooth.data.KeychainState
import com.brinovio.canblu.bluetooth.data.KeychainType
import com.brinovio.canblu.bluetooth.service.BluetoothService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Payload records from the central, routed by ServiceManager.receive into CanbusParser, as the pages read them (job 3). */
@RunWith(RobolectricTestRunner::class)
class CanbusParserTest {

    /**
     * The service is only created, never started or bound; just its serviceManager is used, and
     * its queues are cleared at the end of the test.
     */
    private val sm = Robolectric.buildService(BluetoothService::class.java).create().get().serviceManager

    /** A record: two-byte little-endian id, length byte, data. */
    private fun record(id: Int, vararg data: Int) =
        (listOf(id and 0xFF, id shr 8, data.size) + data.toList()).map { it.toByte() }.toByteArray()

    /**
     * runBlocking makes receive finish before the assertions run, and crcValid lets a test mark
     * the frame as having failed its CRC.
     */
    private fun receive(vararg records: ByteArray, crcValid: Boolean = true) =
        runBlocking { sm.receive(ReceiveAction(records.toList(), crcValid)) }

    @Test
    fun parsesStatusKeyMainControlAndScanRecords() {
        // The same state object is read after every later receive, as the assertions below expect.
        val state = sm.dataManager.state
        receive(
            // ID_2 key: MAC, date 2024/03/15, version 12, type 2 = keychain, pwr 4, vbat (200 + 100) / 100.
            record(0x2062, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0x02, 0x24, 0x03, 0x15, 0x12, 0x02, 0x04, 200),
            // Status (3 data bytes): connected bits 1,2; known devices 1,2,3; in range: device 1 only.
            record(0x2050, 0b011, 0b111, 0b001),
            // Main control (BASE): MAC, date 2023/12/01, version 07, pwr 3, vbat (150 + 100) / 100.
            record(0x2060, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x23, 0x12, 0x01, 0x07, 0x00, 0x03, 150),
            // SCAN_PROGRAM_3 count 300; program number (GET_SET_PRG) 22990; program date 2024/05/30 version 11.
            record(0x24A3, 0x2C, 0x01, 0x00, 0x00),
            record(0x2401, 0xCE, 0x59, 0x00, 0x00),
            record(0x2422, 0x24, 0x05, 0x30, 0x11),
        )
        // 0x2062 is ID_2, and the expected deviceNumber 2 is the id minus 0x2060.
        val key = state.keychains.getValue(0x2062)
        assertEquals(2, key.deviceNumber)
        assertEquals("AABBCCDDEE02", key.macAddress)
        assertEquals("2024/03/15", key.programDate)
        assertEquals("12", key.programVersion)
        assertEquals(4, key.pwr)
        // The key's vbat is (200 + 100) / 100 = 3.0 as a Float, while the main control's 150 gives
        // the string "2.5".
        assertEquals(3.0f, key.vbat)
        // Known device 2 is out of range, so the keychain counts as a smartphone; it is connected.
        assertEquals(KeychainType.SMARTPHONE, key.keychainType)
        assertEquals(KeychainState.CONNECTED, key.keychainState)
        // Connected bits 0b011 give the list [1, 2], with bit 0 standing for device 1.
        assertEquals(listOf(1, 2), state.connectedDevices)
        // Known-device bits 0b111 give [1, 2, 3].
        assertEquals(listOf(1, 2, 3), state.devices)
        // Device 1 is in range, so it counts as a keychain; device 4 is not among the known devices.
        assertEquals(KeychainType.KEYCHAIN, state.keychains.getValue(0x2061).keychainType)
        // Slot 0x2064 was never sent, yet getValue finds it, so keychains holds an entry for every
        // slot whether received or not.
        assertEquals(KeychainType.UNKNOWN, state.keychains.getValue(0x2064).keychainType)

        // Main-control fields are kept as strings: version byte 0x07 becomes "07" with its leading
        // zero, and pwr 3 becomes "3".
        val mc = state.mainControl!!
        assertEquals("112233445566", mc.macAddress)
        assertEquals("2023/12/01", mc.programDate)
        assertEquals("07", mc.programVersion)
        assertEquals("3", mc.pwr)
        assertEquals("2.5", mc.vbat)
        // scanPrograms is keyed by record id; 0x2C 0x01 0x00 0x00 read little-endian is 0x012C =
        // 300.
        assertEquals(300, state.scanPrograms[0x24A3])
        // 0xCE 0x59 read little-endian is 0x59CE = 22990, kept as a decimal string.
        assertEquals("22990", state.programNumber)
        assertEquals("2024/05/30", state.programDate)
        assertEquals("11", state.programVersion)

        // A longer status record carries service mode, pin, pin6 bits instead of in-range bits.
        receive(record(0x2050, 0b001, 0b001, 0b101, 0x00))
        // With four data bytes the third byte is read as flags: bits 0, 1 and 2 of 0b101 give
        // serviceMode true, pin false and pin6 true.
        assertEquals(true, state.serviceMode)
        assertEquals(false, state.pin)
        assertTrue(state.pin6)
        // A key record with length 0 resets that key; a frame that failed its CRC is ignored.
        receive(record(0x2062))
        // getValue still succeeds after the reset, so the slot stays in the map with its fields
        // cleared.
        assertNull(state.keychains.getValue(0x2062).macAddress)
        receive(record(0x2050, 0, 0, 0, 0), crcValid = false)
        // serviceMode stays true because the all-zero record arrived with crcValid false and was
        // not applied.
        assertEquals(true, state.serviceMode)
        // Clears the manager's queues so nothing queued by these receives outlives the test.
        sm.clearAllQueues()
    }
}
