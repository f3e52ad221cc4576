/*
 * Checks CommandEncoder.encode output byte for byte for each kind of CommandType: two-byte field
 * lists, program frames with a four-byte value, and raw frames ending 0xFF 0xE9. It also checks
 * that CommandParser.bytesToShort reads a little-endian pair back as unsigned. Each expected value
 * is a List<Byte> built with bytes, so a failing assertion prints the whole frame that differed.
 */
package app.bluetooth.jobs.encoding

import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import org.junit.Assert.assertEquals
import org.junit.Test

/** Command bytes the car's central expects (job 3), written out from the rules in CommandEncoder's comments. */
class CommandEncoderTest {

    /**
     * Each Int is truncated to a Byte, so 0xCE becomes -50 and the list compares equal to the
     * List<Byte> that encode returns.
     */
    private fun bytes(vararg v: Int) = v.map { it.toByte() }

    @Test
    fun encodesCommandsPerFrameRules() {
        // CommandData entries are two little-endian bytes: STATUS 8272 = 0x2050.
        assertEquals(bytes(0x50, 0x20), CommandEncoder.encode(CommandType.GET_STATUS, 0))
        // ...and are read back unsigned: 0x01 0x80 is 0x8001.
        assertEquals(0x8001, CommandParser.bytesToShort(bytes(0x01, 0x80)))
        // 14 fields, 28 bytes: STATUS, BASE 0x2060, ID_1..ID_8 0x2061..0x2068, PROGRAM_TYPE/CPU/PROGRAM_DATE
        // 0x2420..0x2422, GET_SET_PRG 0x2401.
        val allData = CommandEncoder.encode(CommandType.GET_ALL_DATA, 0)
        // The expected frame is STATUS and BASE first. Then each of 0x61..0x68 is paired with the
        // high byte 0x20, giving ID_1..ID_8 as eight two-byte entries. The four fields with high
        // byte 0x24 come last.
        assertEquals(
            bytes(0x50, 0x20, 0x60, 0x20) + (0x61..0x68).flatMap { bytes(it, 0x20) } +
                bytes(0x20, 0x24, 0x21, 0x24, 0x22, 0x24, 0x01, 0x24), allData
        )
        // 14 entries of 2 bytes each give 28, and CarLinkTest counts requests of this size to
        // recognise GET_ALL_DATA.
        assertEquals(28, allData.size)
        // GET_DEVICES: STATUS once, BASE and ID_1..ID_8, 20 bytes.
        assertEquals(allData.subList(0, 20), CommandEncoder.encode(CommandType.GET_DEVICES, 0))
        // Program frames: 0 0, GET_SET_PRG, 6 (bytes after it), 0 0, 4-byte little-endian value; 11 bytes.
        // SERVICE_REQUEST 22990 = 0x59CE.
        assertEquals(
            bytes(0, 0, 0x01, 0x24, 6, 0, 0, 0xCE, 0x59, 0, 0),
            CommandEncoder.encode(CommandType.ENABLE_SERVICE_MODE, 0)
        )
        // REMOVE_DEVICE_FROM_CENTRAL adds (address - 1): 22991 + 2 = 22993 = 0x59D1.
        assertEquals(
            bytes(0, 0, 0x01, 0x24, 6, 0, 0, 0xD1, 0x59, 0, 0),
            CommandEncoder.encode(CommandType.REMOVE_DEVICE_FROM_CENTRAL, 3)
        )
        // PROGRAM_REMOTE_DEVICE_NUMBER sends the address as given: 258 = [0x02, 0x01, 0, 0].
        assertEquals(
            bytes(0, 0, 0x01, 0x24, 6, 0, 0, 0x02, 0x01, 0, 0),
            CommandEncoder.encode(CommandType.PROGRAM_REMOTE_DEVICE_NUMBER, 258)
        )
        // BOOT_MODE 9460 = 0x24F4 in place of GET_SET_PRG, value zero.
        assertEquals(
            bytes(0, 0, 0xF4, 0x24, 6, 0, 0, 0, 0, 0, 0),
            CommandEncoder.encode(CommandType.PROGRAM_BOOT_MODE, 0)
        )
        // SCAN_PROGRAM 9376 = 0x24A0, then 2 (bytes after it) and the TRAILER 03 09.
        assertEquals(bytes(0, 0, 0xA0, 0x24, 2, 3, 9), CommandEncoder.encode(CommandType.SCAN_PROGRAM, 0))
        // Raw frames ending 0xFF, 0xE9; PROGRAM_DATA_TO_CENTRAL carries the magic bytes 24 11 05 01.
        assertEquals(bytes(0xFE, 0xFF, 0xFF, 0xE9), CommandEncoder.encode(CommandType.CHECK_CONNECTION, 0))
        // The two-byte tail is shared with CHECK_CONNECTION, but the byte after 0xFE is 0xFF there
        // and 0x01 here.
        assertEquals(
            bytes(0xFE, 0x01, 0x24, 0x11, 0x05, 0x01, 0xFF, 0xE9),
            CommandEncoder.encode(CommandType.PROGRAM_DATA_TO_CENTRAL, 0)
        )
    }
}
