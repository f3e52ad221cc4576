/*
 * Little-endian byte conversion helpers and shared frame constants used by CommandEncoder. It also
 * holds decoders for reading replies: two- and four-byte unsigned values, bit positions in a byte,
 * and a date string from three bytes.
 */
package app.bluetooth.jobs.encoding

import app.util.hex.HexUtils
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.bluetooth.communication.commands.ProgramNumber

object CommandParser {
    /**
     * Every encoded frame copies these shared lists, so changing their contents would change all
     * later frames.
     */
    val ZERO_PAIR = mutableListOf<Byte>(0x00, 0x00)
    val TRAILER = mutableListOf<Byte>(0x03, 0x09)
    const val FRAME_END_A = 0xE9
    const val FRAME_END_B = 0xFF

    /**
     * Keeps only the low 16 bits, low byte first: 0x1234 gives [0x34, 0x12], and 70000 (0x11170)
     * gives [0x70, 0x11].
     */
    fun shortToBytes(value: Int): List<Byte> = mutableListOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte(),
    )

    /**
     * Low byte first. 0x01020304 gives [04, 03, 02, 01], and -1 gives four 0xFF bytes.
     */
    fun intToBytes(value: Int): List<Byte> = listOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte(),
        ((value shr 16) and 0xFF).toByte(),
        ((value shr 24) and 0xFF).toByte(),
    )

    fun bytesToShort(value: List<Byte>): Int {
        if (value.size != 2) {
            throw Exception("Bytes count does not match")
        }

        // Masking each byte with 0xFF stops sign extension: [0x34, 0x92] gives 0x34 + 0x9200 =
        // 37428.
        return (value[0].toInt() and 0xFF) + ((value[1].toInt() and 0xFF) shl 8)
    }

    fun bytesToLong(value: List<Byte>): Long {
        if (value.size != 4) {
            throw Exception("Bytes count does not match")
        }

        // Each term is masked after shifting, so the result is unsigned, from 0 to 0xFFFFFFFF.
        // [FF, FF, FF, FF] gives 4294967295 rather than -1.
        return (value[0].toLong() and 0xFF) +
                ((value[1].toLong() shl 8) and 0xFF00) +
                ((value[2].toLong() shl 16) and 0xFF0000) +
                ((value[3].toLong() shl 24) and 0xFF000000)
    }

    fun toBytes(commandData: CommandData) = shortToBytes(commandData.value)

    /**
     * Returns 1-based positions with the least significant bit as 1, in ascending order. 0x05
     * gives [1, 3], 0x80 gives [8], and 0 gives an empty list. The loop always checks exactly
     * eight bits, so the sign bit carried by shr never adds an extra position.
     */
    fun bitPositions(byte: Byte): List<Int> {
        val result = mutableListOf<Int>()
        var value = byte
        var position = 1

        do {
            if ((value.toInt() and 1) != 0) {
                result.add(position)
            }
            value = (value.toInt() shr 1).toByte()
            position += 1
        } while (position <= 8)

        return result
    }

    /**
     * Prefixes a literal 20 to the hex form of byte 0, then adds bytes 1 and 2, separated by
     * slashes. Bytes past index 2 are ignored, and fewer than three bytes makes copyOfRange throw.
     */
    fun dateString(bytes: ByteArray) =
        "20${HexUtils.bytesToHex(bytes.copyOfRange(0, 1))}/${
            HexUtils.bytesToHex(
                bytes.copyOfRange(
                    1,
                    2,
                )
            )
        }/${HexUtils.bytesToHex(bytes.copyOfRange(2, 3))}"

    /**
     * The offset is added before encoding. CommandEncoder always uses the default of 0.
     */
    fun programBytes(program: ProgramNumber, offset: Int = 0) =
        intToBytes(program.getValue() + offset)
}
