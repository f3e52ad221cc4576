/*
 * Decodes fixed-layout byte replies from a CAN bus controller into one shared CanbusState. Each
 * parse method first checks the array length and returns without changes if it is too short. It
 * then reads fields at fixed offsets, mostly from byte 3 on; keychain and scan-program replies
 * carry an id in bytes 0 and 1. The cpu, BLE program date and version, and device type are also
 * copied into App.prefs, but only when they differ. parseDeviceStatus refreshes the device lists
 * and keychain types, and reset or updateConnectionStates then derives each keychain's connection
 * state from connected, devices and connectedDevices.
 */
package app.canbus.control

import app.bluetooth.commands.ActionSink
import app.bluetooth.commands.ActionSink.AnalyticsLog
import app.util.hex.HexUtils
import app.bluetooth.jobs.encoding.CommandParser
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.bluetooth.data.Keychain
import com.brinovio.canblu.bluetooth.data.KeychainState
import com.brinovio.canblu.bluetooth.data.KeychainType
import com.brinovio.canblu.config.App
import java.util.Locale

class CanbusParser(val serviceDelegate: ActionSink) {

    /**
     * Every parse method mutates this one instance in place. Assigning a new CanbusState sends
     * later writes there.
     */
    var state = CanbusState()


    fun parseProgramDate(value: ByteArray) {
        // Bytes 3..5 hold the date and byte 6 the version, so at least 7 bytes are needed.
        if (value.size <= 6) return
        state.programDate = CommandParser.dateString(value.copyOfRange(3, 6))
        state.programVersion = HexUtils.bytesToHex(byteArrayOf(value[6]))
        AnalyticsLog.log("Canbus program date: ${state.programDate}")
    }


    fun parseFlags(value: ByteArray) {
        if (value.size <= 6) return

        // low 3 bits and bits 4..6 of each flag byte
        state.flags = byteArrayOf(value[3], value[6]).flatMap {
            // Masks 3 and 4 don't overlap, so their sum is the low three bits, and 112 selects
            // bits 4..6. A byte 0x35 yields 5 and 3, so the two bytes give a four-item list.
            val i = it.toInt()

            return@flatMap listOf(
                (i and 3) + (i and 4),
                (i and 112) shr 4
            )
        }
    }

    fun parseCpu(value: ByteArray) {
        if (value.size < 3) return
        // Every byte from index 3 to the end forms the CPU id, so a 3-byte reply gives an empty
        // range.
        state.cpu = HexUtils.bytesToHex(value.copyOfRange(3, value.size))
        // Prefs are written only when the value changed, and not at all while App.prefs is null.
        if (App.prefs?.canSN != state.cpu) {
            App.prefs?.canSN = state.cpu
        }
        AnalyticsLog.log("Canbus cpu: ${state.cpu}")
    }

    fun parseActiveDevices(value: ByteArray) {
        if (value.size <= 40) return

        var offset = value.size - 40
        // At most five bytes (40 bits) are read from index 40, matching the 40 entries of
        // deviceCodes. A 43-byte reply gives offset 3 and reads bytes 40..42.
        val relevantBytes = value.copyOfRange(40, 40 + minOf(offset, 5))

        // device code for each bit position, 0 means no device
        val deviceCodes = listOf(
            22982, 22983, 22984, 22985,
            0,
            23981, 11993, 11981, 23983,
            23984, 23985, 23986, 23987,
            23989, 23991, 23992, 23993,
            23994, 23995, 23996, 23997,
            23998, 23999, 24981, 24982,
            24983, 24984, 24985, 24986,
            24987, 24988, 24989, 24991,
            24992, 24993, 24994, 24995,
            24996, 24997, 24998
        )

        val builder = StringBuilder()
        var bitIndex = 0
        // Bits are read low bit first across bytes, so bitIndex is the global bit number. For
        // example, a first byte of 0x05 gives "22982 22984".
        relevantBytes.forEach { byte ->
            var bits = byte.toInt()
            repeat(8) {
                if (bits and 1 != 0) {
                    // Bits past the table, or bits mapped to 0 such as bit 4, add nothing.
                    val device = if (bitIndex < deviceCodes.size && deviceCodes[bitIndex] > 0) deviceCodes[bitIndex] else -1
                    if (device > 0) {
                        builder.append(device)
                        builder.append(" ")
                    }
                }
                bitIndex += 1
                bits = bits shr 1
            }
        }

        // Each code is five digits plus a space, so any match makes the length at least 6. This
        // drops the trailing space, and no match gives an empty string.
        state.activeDevices =
            if (builder.length > 2) builder.substring(0, builder.length - 1) else ""
    }

    fun parseProgramNumber(value: ByteArray) {
        if (value.size < 7) return
        state.programNumber =
            CommandParser.bytesToLong(value.copyOfRange(3, 7).toList()).toString()
        AnalyticsLog.log("Canbus program number: ${state.programNumber}")
    }

    fun parseKeychain(value: ByteArray) {
        if (value.size < 3) return
        // Byte 2 selects the action: nonzero carries a full record through byte 15, and zero
        // resets the entry for the id in bytes 0..1.
        if (value[2].toInt() != 0x00) {
            if (value.size < 16) return
            val keychain  = Keychain().apply {
                id = CommandParser.bytesToShort(value.copyOfRange(0, 2).toList())
            }

            val commandData = listOf(
                CommandData.ID_1,
                CommandData.ID_2,
                CommandData.ID_3,
                CommandData.ID_4,
                CommandData.ID_5,
                CommandData.ID_6,
                CommandData.ID_7,
                CommandData.ID_8
            ).firstOrNull {
                it.value == keychain.id
            }

            // Ids not among ID_1..ID_8 get device number -1.
            keychain.deviceNumber = commandData?.number ?: -1
            keychain.macAddress = HexUtils.bytesToHex(value.copyOfRange(3, 9))
            keychain.programDate = CommandParser.dateString(value.copyOfRange(9, 12))
            keychain.programVersion = HexUtils.bytesToHex(value.copyOfRange(12, 13))

            keychain.keychainType =
                when (value[13].toInt()) {
                    0x02 -> KeychainType.KEYCHAIN
                    0x01 -> KeychainType.SMARTPHONE_IOS
                    else -> KeychainType.SMARTPHONE
                }

            keychain.pwr = value[14].toInt()
            // Byte 15 is unsigned hundredths above 1.0, so 0xC8 (200) gives (200 + 100) / 100 =
            // 3.0.
            keychain.vbat = ((value[15].toUByte().toDouble() + 100) / 100).toFloat()

            // Map.replace only updates an id already present, so only ids seeded by CanbusState
            // are stored and others are dropped.
            state.keychains.replace(keychain.id, keychain)
            AnalyticsLog.log("Keychain added: $keychain")
        } else {
            AnalyticsLog.log("Keychain queued for removal")
            // The new default Keychain replaces the whole entry, so no field of the old record,
            // including id and deviceNumber, is copied over.
            state.keychains.replace(
                CommandParser.bytesToShort(value.copyOfRange(0, 2).toList()),
                Keychain()  // reset
            )
        }
    }

    fun parseMainControl(value: ByteArray) {
        if (value.size < 16) return
        // The object is created on first use and then updated in place, so fields from earlier
        // replies stay until overwritten.
        val mc = state.mainControl ?: MainControl().also { state.mainControl = it }

        mc.macAddress = HexUtils.bytesToHex(value.copyOfRange(3, 9))
        mc.programDate = CommandParser.dateString(value.copyOfRange(9, 12))
        mc.programVersion = HexUtils.bytesToHex(value.copyOfRange(12, 13))
        // The layout matches a keychain record, except that byte 13 is not read. pwr is the signed
        // byte in decimal, so 0xC4 gives "-60", and vbat uses the keychain formula.
        mc.pwr = value[14].toString()
        mc.vbat = ((value[15].toUByte().toDouble() + 100) / 100).toString()

        if (App.prefs?.bleProgramDate != state.mainControl?.programDate) {
            App.prefs?.bleProgramDate = state.mainControl?.programDate
        }
        if (App.prefs?.bleProgramVersion != state.mainControl?.programVersion) {
            App.prefs?.bleProgramVersion = state.mainControl?.programVersion
        }

        AnalyticsLog.log("Main control: ${state.mainControl}")
    }

    fun parseHexDump(value: ByteArray) {
        if (value.size <= 10) return
        // Three characters per byte, including a trailing space. For example, 11 bytes give 33
        // characters.
        // two hex digits and a space per byte
        val chars = CharArray(value.size * 3)
        for (i in value.indices) {
            // Masking gives 0..255, so both shifts index 0..15. A byte of -1 becomes 255 and uses
            // digit 15 twice.
            val v = value[i].toInt() and 0xff
            chars[i * 3] = HexUtils.HEX_DIGITS[v ushr 4]
            chars[i * 3 + 1] = HexUtils.HEX_DIGITS[v and 0xf]
            chars[i * 3 + 2] = ' '
        }
        state.hexDump = String(chars)
    }

    fun parseBleProgramType(value: ByteArray) {
        if (value.size < 9) return
        // Each value is two bytes, low byte first, so 0x34 0x12 gives 0x1234 and "1234".
        // toString(16) adds no leading zeros, so 0x0005 gives "5".
        val programA : Int = value[3].toInt().and(255) + value[4].toInt().shl(8).and(65280)
        val programB : Int = value[5].toInt().and(255) + value[6].toInt().shl(8).and(65280)
        val programC : Int = value[7].toInt().and(255) + value[8].toInt().shl(8).and(65280)
        val code = programA.toString(16) + "_" + programB.toString(16) + "_" + programC.toString(16)
        // State gets the uppercased code, while prefs compare and store the lowercase output of
        // toString(16).
        state.bleProgramType = code.uppercase(Locale.getDefault())
        if (App.prefs?.canDeviceType != code) {
            App.prefs?.canDeviceType = code
        }
        AnalyticsLog.log("Canbus ble program type: $code")
    }

    fun parseScanProgram(value: ByteArray) {
        if (value.size <= 6) return

        val id = CommandParser.bytesToShort(value.copyOfRange(0, 2).toList())
        // Bytes 3..6 hold the count, and replace keeps only ids seeded by initScanPrograms.
        val numberOfScanPrograms = CommandParser.bytesToLong(value.copyOfRange(3, 7).toList()).toInt()

        state.scanPrograms.replace(id, numberOfScanPrograms)
    }

    fun parseDeviceStatus(value: ByteArray) {
        if (value.size < 6) return
        // Exactly six bytes is the short form, where byte 5 is a per-device range mask. Longer
        // replies use byte 5 for mode bits instead.
        if (value.size <= 6) {
            state.connectedDevices = CommandParser.bitPositions(value[3])
            state.devices = CommandParser.bitPositions(value[4])

            var flags = value[5].toInt()
            val deviceIndexMap = HashMap<Int, Boolean>()

            // Bit i-1 of byte 5 maps to device i, so 0x05 marks devices 1 and 3 in range.
            for (i in 1..8) {
                deviceIndexMap[i] = flags and 1 == 1
                flags = flags shr 1
            }

            state.keychains.values.toList().forEach { keychain ->
                if (state.devices.contains(keychain.deviceNumber)) {
                    // This is null for device numbers outside 1..8, such as -1. A null leaves
                    // keychain and smartphone types unchanged and turns UNKNOWN into SMARTPHONE.
                    val inRange = deviceIndexMap[keychain.deviceNumber]
                    if (keychain.keychainType == KeychainType.KEYCHAIN && inRange == false) {
                        keychain.keychainType = KeychainType.SMARTPHONE
                    } else if ((keychain.keychainType == KeychainType.SMARTPHONE
                                || keychain.keychainType == KeychainType.SMARTPHONE_IOS)
                        && inRange == true
                    ) {
                        keychain.keychainType = KeychainType.KEYCHAIN
                    } else if (keychain.keychainType == KeychainType.UNKNOWN) {
                        keychain.keychainType =
                            if (inRange == true) KeychainType.KEYCHAIN else KeychainType.SMARTPHONE
                    }
                } else {
                    keychain.keychainType = KeychainType.UNKNOWN
                }
            }
            AnalyticsLog.log("Item count peeked")
        } else {
            state.connectedDevices = CommandParser.bitPositions(value[3])
            state.devices = CommandParser.bitPositions(value[4])

            // Bits 0, 1 and 2 of byte 5 are read, so 0x03 gives serviceMode and pin true and pin6
            // false.
            listOf(0, 1, 2).map { ((value[5].toInt() shr it) and 1) != 0 }.let {
                state.serviceMode = it[0]
                state.pin = it[1]
                state.pin6 = it[2]
            }
            AnalyticsLog.log("Service mode: ${state.serviceMode} pin: ${state.pin} pin6: ${state.pin6}")
        }
    }

    /**
     * devices and the keychain records are kept, and only the live connection fields are cleared.
     */
    fun reset() {
        state.connected = false
        state.scanning = false
        state.connectedDevices = listOf()
        state.serviceMode = null

        // With connected false and connectedDevices empty, keychains without a MAC end up UNKNOWN
        // and those with one end up DISCONNECTED.
        updateConnectionStates()
    }

    /**
     * A keychain without a MAC gets a known state only if its device is listed and connected is
     * true. One with a MAC is CONNECTED exactly when its number is in connectedDevices, whatever
     * connected says.
     */
    fun updateConnectionStates() {
        state.keychains.values.toList().forEach { keychain ->
            if (keychain.macAddress.isNullOrEmpty()) {
                if (state.devices.contains(keychain.deviceNumber)) {
                    if (state.connected) {
                        keychain.keychainState =
                            if (!state.connectedDevices.contains(keychain.deviceNumber)) {
                                KeychainState.DISCONNECTED
                            } else {
                                KeychainState.CONNECTED
                            }
                    } else {
                        keychain.keychainState = KeychainState.UNKNOWN
                    }
                } else {
                    keychain.keychainState = KeychainState.UNKNOWN
                }
            } else {
                keychain.keychainState =
                    if (!state.connectedDevices.contains(keychain.deviceNumber)) {
                        KeychainState.DISCONNECTED
                    } else {
                        KeychainState.CONNECTED
                    }
            }
        }
    }

}
