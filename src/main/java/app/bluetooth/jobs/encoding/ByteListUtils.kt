/*
 * Computes the frame checksum byte by byte, shifting each byte into the high half of a 16-bit
 * register and then reducing it eight times.
 */
package app.bluetooth.jobs.encoding

object ByteListUtils {
    /** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) of the frame payload, as two little-endian bytes (CommandParser.shortToBytes). */
    fun checksum(bytes: List<Byte>): List<Byte> {
        var crc = 0xFFFF
        bytes.forEach { byte ->
            crc = crc xor ((byte.toInt() and 0xFF) shl 8)
            repeat(8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
            // The mask holds the register to 16 bits after the left shifts; the standard check
            // input "123456789" ends at 0x29B1.
            crc = crc and 0xFFFF
        }
        return CommandParser.shortToBytes(crc)
    }
}
