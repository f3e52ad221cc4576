/*
 * Turns a CommandType into the raw bytes to send, built from CommandParser helpers. Read commands
 * are lists of two-byte CommandData codes, and their order in the list is the order on the wire.
 * Write commands share an eleven-byte shape: a zero pair, a two-byte code, one count byte, another
 * zero pair and a four-byte value. CHECK_CONNECTION and PROGRAM_DATA_TO_CENTRAL are fixed frames
 * ending FF E9.
 */
package app.bluetooth.jobs.encoding

import app.bluetooth.protocol.ProtocolBytes
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.communication.commands.ProgramNumber

object CommandEncoder {
    /**
     * Each CommandData entry becomes two little-endian bytes. Only REMOVE_DEVICE_FROM_CENTRAL and
     * PROGRAM_REMOTE_DEVICE_NUMBER read address.
     */
    fun encode(command: CommandType, address: Int): List<Byte> {
        // A fresh list is built on each call. addAll copies elements, so the shared ZERO_PAIR and
        // TRAILER lists are never attached to it.
        val buffer = mutableListOf<Byte>()
        when (command) {
            // Fourteen codes produce 28 bytes: the ten codes GET_DEVICES sends, then the four of
            // GET_CAN_BUS_DATA plus GET_SET_PRG.
            CommandType.GET_ALL_DATA -> {
                listOf(
                    CommandData.STATUS,
                    CommandData.BASE,
                    CommandData.ID_1,
                    CommandData.ID_2,
                    CommandData.ID_3,
                    CommandData.ID_4,
                    CommandData.ID_5,
                    CommandData.ID_6,
                    CommandData.ID_7,
                    CommandData.ID_8,
                    CommandData.PROGRAM_TYPE,
                    CommandData.CPU,
                    CommandData.PROGRAM_DATE,
                    CommandData.GET_SET_PRG,
                ).forEach { buffer.addAll(CommandParser.toBytes(it)); }
            }

            // The first ten codes of GET_ALL_DATA in the same order, giving 20 bytes.
            CommandType.GET_DEVICES -> {
                listOf(
                    CommandData.STATUS,
                    CommandData.BASE,
                    CommandData.ID_1,
                    CommandData.ID_2,
                    CommandData.ID_3,
                    CommandData.ID_4,
                    CommandData.ID_5,
                    CommandData.ID_6,
                    CommandData.ID_7,
                    CommandData.ID_8,
                ).forEach { buffer.addAll(CommandParser.toBytes(it)); }
            }

            // The frame is 2 + 2 + 1 + 2 + 4 = 11 bytes. Only the program number differs from
            // PROGRAM_REMOTE and REMOVE_PINCODE.
            CommandType.ENABLE_SERVICE_MODE -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.GET_SET_PRG))
                // The 6 equals the count of bytes that follow: the second zero pair plus the four
                // bytes from programBytes.
                buffer.add(6)
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(
                    CommandParser.programBytes(ProgramNumber.SERVICE_REQUEST)
                )
            }

            // Same frame as ENABLE_SERVICE_MODE, carrying ProgramNumber.PROGRAM_REMOTE instead.
            CommandType.PROGRAM_REMOTE -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.GET_SET_PRG))
                buffer.add(6)
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(
                    CommandParser.programBytes(ProgramNumber.PROGRAM_REMOTE)
                )
            }

            // Same frame again, carrying ProgramNumber.REMOVE_PINCODE.
            CommandType.REMOVE_PINCODE -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.GET_SET_PRG))
                buffer.add(6)
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(
                    CommandParser.programBytes(ProgramNumber.REMOVE_PINCODE)
                )
            }

            CommandType.REMOVE_DEVICE_FROM_CENTRAL -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.GET_SET_PRG))
                buffer.add(6)
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(
                    CommandParser.intToBytes(ProgramNumber.REMOVE_DEVICE_FROM_CENTRAL.getValue() + (address - 1)) // remove device
                )
            }

            // A fixed four-byte frame, FE FF FF E9, that does not depend on address.
            CommandType.CHECK_CONNECTION -> {
                buffer.add(0xFE.toByte())
                buffer.add(0xFF.toByte())
                // FRAME_END_B (0xFF) goes before FRAME_END_A (0xE9), so the frame ends FF E9.
                buffer.add(CommandParser.FRAME_END_B.toByte())
                buffer.add(CommandParser.FRAME_END_A.toByte())
            }

            // The last three read codes of GET_ALL_DATA, giving 6 bytes.
            CommandType.GET_CAN_BUS_DATA -> {
                listOf(
                    CommandData.PROGRAM_TYPE,
                    CommandData.CPU,
                    CommandData.PROGRAM_DATE,
                ).forEach {
                    buffer.addAll(CommandParser.toBytes(it))
                }
            }

            // A single code gives a two-byte request.
            CommandType.GET_STATUS -> {
                buffer.addAll(CommandParser.toBytes(CommandData.STATUS))
            }

            CommandType.PROGRAM_DATA_TO_CENTRAL -> {
                buffer.add(0xFE.toByte())
                buffer.add(0x01.toByte())
                // magicBytes sits between the two leading bytes and the same 0xFF, 0xE9 ending
                // used by CHECK_CONNECTION.
                buffer.addAll(ProtocolBytes.magicBytes)
                buffer.add(CommandParser.FRAME_END_B.toByte())
                buffer.add(CommandParser.FRAME_END_A.toByte())
            }

            CommandType.PROGRAM_REMOTE_DEVICE_NUMBER -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.GET_SET_PRG))
                buffer.add(6)
                buffer.addAll(CommandParser.ZERO_PAIR)
                // Unlike REMOVE_DEVICE_FROM_CENTRAL, address is sent as given, with no offset.
                buffer.addAll(CommandParser.intToBytes(address))
            }

            // Seven bytes. The count byte 2 matches the two TRAILER bytes that follow it.
            CommandType.SCAN_PROGRAM -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.SCAN_PROGRAM))
                buffer.add(0x02.toByte())
                buffer.addAll(CommandParser.TRAILER)
            }

            CommandType.GET_PROGRAM_NUMBER -> {
                // Reads back the same GET_SET_PRG register that the write frames above target.
                buffer.addAll(CommandParser.toBytes(CommandData.GET_SET_PRG))
            }

            // Three codes, 6 bytes, in the order listed.
            CommandType.GET_SERVICE_DATA -> {
                listOf(
                    CommandData.GET_SET_PRG,
                    CommandData.CAN_STATUS,
                    CommandData.MAIN_PROGRAM,
                ).forEach {
                    buffer.addAll(CommandParser.toBytes(it))
                }
            }

            // Nine scan program codes give 18 bytes.
            CommandType.GET_SCAN_PROGRAM_DATA -> {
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
                    buffer.addAll(CommandParser.toBytes(it))
                }
            }

            // Same eleven-byte shape as the write frames, but with the BOOT_MODE code and a value
            // of 0, so the last six bytes are all zero.
            CommandType.PROGRAM_BOOT_MODE -> {
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.toBytes(CommandData.BOOT_MODE))
                buffer.add(0x06.toByte())
                buffer.addAll(CommandParser.ZERO_PAIR)
                buffer.addAll(CommandParser.intToBytes(0))
            }
        }

        // Handed back as a read-only List view of the mutable buffer.
        return buffer
    }
}
