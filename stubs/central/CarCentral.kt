/*
 * STAND-IN, not part of the app: the car's main control unit, the BLE central of the car link (a device this
 * machine lacks). Under Robolectric it plays the central through the app's own objects only: the GATT server the
 * running BluetoothService opened with BluetoothManager.openGattServer (its callback, reached through
 * ShadowBluetoothGattServer), the app's own characteristic and descriptor, and the system bond broadcast that the
 * app's BluetoothEventReceiver handles. Its answers are computed from its own small state, framed with the app's
 * framing and CRC (ByteListUtils.checksum).
 */
package stubs.central

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.content.Intent
import app.ble.advertising.AdvertisingConfig
import app.ble.gatt.server.ImmoService
import app.bluetooth.jobs.encoding.ByteListUtils
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.bluetooth.communication.commands.ProgramNumber
import com.brinovio.canblu.bluetooth.service.BluetoothService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The car's main control unit (BLE central), for tests. Usage, once `service` (the app's BluetoothService) is
 * searching: `val car = CarCentral(service); car.connect(); car.bond(); car.enableNotifications()`, then call
 * [pump] in the test's wait loop (with `ShadowLooper.idleMainLooper()`): it reads what the app notified since the
 * last call, reassembles the app's frames (CRC checked) and answers each command with the records CanbusParser
 * reads. The app's coroutines run on real threads, so wait with a bounded poll.
 *
 * API: [connect], [disconnect], [bond], [unbond] (optional reason extra), [enableNotifications], [pump],
 * [write] (one raw chunk), [send] (records as one frame, in chunk [order]), [chunks] (framing, optional [crc]),
 * [record], [statusRecord], [recordFor] (the answer to one CommandData id), [asked] (did the app request these ids),
 * [requests] (payloads of the app's frames, in order), [unframed] (single unframed chunks, e.g.
 * PROGRAM_DATA_TO_CENTRAL), [device], [address] and the state fields below (change them, then [send] or let the
 * next command answer them).
 */
class CarCentral(
    private val service: BluetoothService,
    val address: String = "C4:7F:51:0A:00:01",
    name: String = "CAN Immo 01"
) {
    /** One key (slot 1..8): MAC, type (2 keychain, 1 iPhone, 0 Android phone), power, battery volts x100. */
    class Key(var mac: String, var type: Int, var power: Int, var batteryCentivolts: Int,
              var date: String = "240517", var version: Int = 0x12,
              var connected: Boolean = true, var inRange: Boolean = true)

    var programType = intArrayOf(0x5, 0x1A2, 0x33)
    var cpu = byteArrayOf(0x12, 0x34, 0x56, 0x78)
    var programDate = "230915"           // YYMMDD, sent as BCD bytes
    var programVersion = 0x21
    var power = 3
    var batteryCentivolts = 330
    val keys = sortedMapOf(
        1 to Key("D0:11:22:33:44:01", 2, 4, 290),
        2 to Key("D0:11:22:33:44:02", 0, 2, 250, inRange = false)
    )
    var serviceMode = false
    var pin = true
    var pin6 = false
    var programNumber = 11000L
    var canFlags = intArrayOf(0x15, 0x23)
    var activePrograms = 0x05L           // one bit per program set (40 bits)
    val scanResults = IntArray(9)
    var bootMode = false
    var scanning = false

    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    val requests: MutableList<ByteArray> = mutableListOf()
    val unframed: MutableList<ByteArray> = mutableListOf()

    private val notified = ConcurrentLinkedQueue<ByteArray>()
    private var hooked: BluetoothGattServer? = null
    private var requestId = 1
    private var inLength = -1
    private var inCrc = listOf<Byte>()
    private val inChunks = sortedMapOf<Int, ByteArray>()

    init {
        shadowOf(device).setName(name)
    }

    /** The app's open GATT server; its notifications are recorded from here on. */
    private fun server(): BluetoothGattServer {
        val server = service.serviceManager.connectionManager.gattServerHelper.server
            ?: throw IllegalStateException("the app has no GATT server open")
        if (server !== hooked) {
            // The framework server sends notifications through its IBluetoothGatt binder, which Robolectric leaves
            // as a null proxy with no server id: put a recording binder in its place.
            val binder = Class.forName("android.bluetooth.IBluetoothGatt")
            // Unlike the platform's Bluetooth service, this binder sends nothing to a remote
            // device: sendNotification only copies the value into notified, and every call returns
            // 0, false or null according to its return type.
            val proxy = Proxy.newProxyInstance(binder.classLoader, arrayOf(binder)) { _, method, args ->
                if (method.name == "sendNotification") notified.add((args.first { it is ByteArray } as ByteArray).clone())
                when (method.returnType) {
                    Integer.TYPE -> 0
                    java.lang.Boolean.TYPE -> false
                    else -> null
                }
            }
            ReflectionHelpers.setField(server, "mService", proxy)
            ReflectionHelpers.setField(server, "mServerIf", 1)
            hooked = server
        }
        return server
    }

    private fun characteristic(): BluetoothGattCharacteristic =
        server().getService(AdvertisingConfig.SERVICE_UUID).getCharacteristic(AdvertisingConfig.CHARACTERISTIC_UUID)

    fun connect() {
        check(!shadowOf(server()).isClosed) { "the app's GATT server is closed" }
        shadowOf(server()).notifyConnection(device)
    }

    fun disconnect() = shadowOf(server()).notifyDisconnection(device)

    /** Bonding then bonded, as the system reports a new bond. */
    fun bond() {
        bondState(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE, null)
        bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING, null)
    }

    /** The bond is removed; [reason] is the system's reason extra (0: the bonding failed), null leaves it out. */
    fun unbond(reason: Int? = null) = bondState(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED, reason)

    private fun bondState(state: Int, previous: Int, reason: Int?) {
        shadowOf(device).setBondState(state)
        shadowOf(BluetoothAdapter.getDefaultAdapter())
            .setBondedDevices(if (state == BluetoothDevice.BOND_BONDED) setOf(device) else emptySet())
        val intent = Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
        reason?.let { intent.putExtra("android.bluetooth.device.extra.REASON", it) }
        RuntimeEnvironment.getApplication().sendBroadcast(intent)
        ShadowLooper.idleMainLooper()
    }

    /** Writes the CCCD of the app's characteristic (its own descriptor object) to enable notifications. */
    fun enableNotifications() {
        val descriptor = characteristic().getDescriptor(ImmoService.DESCRIPTOR_UUID)
        shadowOf(server()).gattServerCallback.onDescriptorWriteRequest(
            device, requestId++, descriptor, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        )
    }

    /** One write without response, then one connection interval before the next. */
    fun write(chunk: ByteArray) {
        shadowOf(server()).notifyOnCharacteristicWriteRequest(device, requestId++, characteristic(), false, false, 0, chunk)
        Thread.sleep(INTERVAL_MS)
    }

    /** The app's framing: chunk 0 = [0, length, CRC low, CRC high, 16 bytes], chunk n = [n, 16 bytes]. */
    fun chunks(payload: ByteArray, crc: List<Byte> = ByteListUtils.checksum(payload.toList())): List<ByteArray> =
        payload.toList().chunked(16).mapIndexed { n, part ->
            if (n == 0) byteArrayOf(0, payload.size.toByte(), crc[0], crc[1]) + part.toByteArray()
            else byteArrayOf(n.toByte()) + part.toByteArray()
        }

    /** Sends [records] as one frame, its chunks written in [order] (default: in sequence). */
    fun send(vararg records: ByteArray, order: List<Int>? = null) {
        val chunks = chunks(records.fold(ByteArray(0)) { all, r -> all + r })
        (order ?: chunks.indices.toList()).forEach { write(chunks[it]) }
    }

    /** Answers everything the app notified since the last call; returns how many app messages were handled. */
    fun pump(): Int {
        if (service.serviceManager.connectionManager.gattServerHelper.server != null) server()
        var handled = 0
        while (true) {
            val chunk = notified.poll() ?: break
            when (chunk[0].toInt()) {
                -2 -> { unframed.add(chunk); handled++; continue }   // 0xFE: one unframed chunk
                0 -> {
                    inChunks.clear()
                    inLength = chunk[1].toInt() and 0xFF
                    inCrc = listOf(chunk[2], chunk[3])
                    inChunks[0] = chunk.copyOfRange(4, chunk.size)
                }
                else -> if (inLength >= 0) inChunks[chunk[0].toInt()] = chunk.copyOfRange(1, chunk.size)
            }
            if (inLength >= 0 && inChunks.size == (inLength + 15) / 16) {
                val payload = inChunks.values.fold(ByteArray(0)) { all, c -> all + c }
                inLength = -1
                if (ByteListUtils.checksum(payload.toList()) == inCrc) {
                    requests.add(payload)
                    answer(payload)
                    handled++
                }
            }
        }
        return handled
    }

    /** True when the app requested exactly these record ids in one frame. */
    fun asked(vararg ids: CommandData): Boolean = requests.any { p ->
        p.size == ids.size * 2 && ids.indices.all { u16(p, it * 2) == ids[it].value }
    }

    private fun answer(payload: ByteArray) {
        val setting = payload.size >= 4 && payload[0].toInt() == 0 && payload[1].toInt() == 0
        when {
            setting && u16(payload, 2) == CommandData.GET_SET_PRG.value && payload.size >= 11 -> program(u32(payload, 7))
            setting && u16(payload, 2) == CommandData.SCAN_PROGRAM.value -> scanning = true
            setting && u16(payload, 2) == CommandData.BOOT_MODE.value -> bootMode = true
            payload[0].toInt() == -2 -> send(statusRecord())                     // connection check
            else -> send(*(0 until payload.size / 2).mapNotNull { recordFor(u16(payload, it * 2)) }.toTypedArray())
        }
    }

    private fun program(value: Long) {
        val removal = ProgramNumber.REMOVE_DEVICE_FROM_CENTRAL.getValue()
        when (value.toInt()) {
            ProgramNumber.SERVICE_REQUEST.getValue() -> { serviceMode = !serviceMode; send(statusRecord()) }
            ProgramNumber.REMOVE_PINCODE.getValue() -> { pin = false; pin6 = false; send(statusRecord()) }
            ProgramNumber.PROGRAM_REMOTE.getValue() -> send(statusRecord())
            in removal..removal + 7 -> {
                val slot = value.toInt() - removal + 1
                keys.remove(slot)
                send(statusRecord(), recordFor(CommandData.ID_1.value + slot - 1)!!)
            }
            else -> { programNumber = value; send(recordFor(CommandData.GET_SET_PRG.value)!!) }
        }
    }

    fun record(id: Int, vararg data: Int): ByteArray =
        byteArrayOf((id and 0xFF).toByte(), (id shr 8).toByte(), data.size.toByte()) + data.map { it.toByte() }

    private fun bits(test: (Key) -> Boolean) = keys.filter { test(it.value) }.keys.sumOf { 1 shl (it - 1) }

    /** [connected, present, service mode|pin|pin6, 0, in range]; the app reads the in-range bits at record byte 7. */
    fun statusRecord(): ByteArray = record(
        CommandData.STATUS.value, bits { it.connected }, bits { true },
        (if (serviceMode) 1 else 0) or (if (pin) 2 else 0) or (if (pin6) 4 else 0), 0, bits { it.inRange }
    )

    private fun mac(text: String) = text.split(":").map { it.toInt(16) }.toIntArray()
    private fun bcd(text: String) = text.chunked(2).map { it.toInt(16) }.toIntArray()
    private fun le(value: Long, n: Int) = IntArray(n) { ((value shr (8 * it)) and 0xFF).toInt() }

    /** The record answering one requested id, or null for an id this central does not know. */
    fun recordFor(id: Int): ByteArray? {
        val slot = id - CommandData.ID_1.value + 1
        return when (id) {
            CommandData.STATUS.value -> statusRecord()
            CommandData.BASE.value ->
                record(id, *mac(address), *bcd(programDate), programVersion, 0, power, batteryCentivolts - 100)
            in CommandData.ID_1.value..CommandData.ID_8.value -> keys[slot]?.let {
                record(id, *mac(it.mac), *bcd(it.date), it.version, it.type, it.power, it.batteryCentivolts - 100)
            } ?: record(id)
            CommandData.PROGRAM_TYPE.value -> record(id, *programType.flatMap { le(it.toLong(), 2).toList() }.toIntArray())
            CommandData.CPU.value -> record(id, *cpu.map { it.toInt() and 0xFF }.toIntArray())
            CommandData.PROGRAM_DATE.value -> record(id, *bcd(programDate), programVersion)
            CommandData.GET_SET_PRG.value -> record(id, *le(programNumber, 4))
            CommandData.CAN_STATUS.value -> record(id, canFlags[0], 0, 0, canFlags[1])
            CommandData.MAIN_PROGRAM.value -> record(id, *IntArray(37), *le(activePrograms, 5))
            in CommandData.SCAN_PROGRAM_1.value..CommandData.SCAN_PROGRAM_9.value ->
                record(id, *le(scanResults[id - CommandData.SCAN_PROGRAM_1.value].toLong(), 4))
            else -> null
        }
    }

    private fun u16(p: ByteArray, i: Int) = (p[i].toInt() and 0xFF) or ((p[i + 1].toInt() and 0xFF) shl 8)
    private fun u32(p: ByteArray, i: Int) = (0 until 4).fold(0L) { v, k -> v or ((p[i + k].toLong() and 0xFF) shl (8 * k)) }

    companion object {
        /** Pause after each write, as a BLE connection interval; the app hands each chunk to its own coroutine. */
        const val INTERVAL_MS = 20L
    }
}
