/*
 * Holds a fixed four-byte sequence as a read-only list of bytes.
 */
package app.bluetooth.protocol

object ProtocolBytes {
    val magicBytes = listOf(0x24.toByte(), 0x11.toByte(), 0x05.toByte(), 0x01.toByte())
}
