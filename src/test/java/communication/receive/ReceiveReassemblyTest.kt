package communication.receive

import app.bluetooth.action.StateAction
import app.bluetooth.commands.ActionSink
import app.bluetooth.jobs.BluetoothHelper
import app.bluetooth.jobs.encoding.ByteListUtils
import com.brinovio.canblu.bluetooth.communication.ReceiveAction
import com.brinovio.canblu.bluetooth.communication.query.CollectAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

/** Reassembly and CRC check of the central's framed writes (job 3), fed to ReceiveManager's channel as ServiceManager.onDataReceived does. */
class ReceiveReassemblyTest {

    /** Records what the receive queue hands back to the service. */
    private class RecordingSink : ActionSink {
        val received = CopyOnWriteArrayList<ReceiveAction>()
        override fun dispatchMessage(message: StateAction) {}
        override fun isEnabled() = true
        override fun onDataReceived(byteArray: ByteArray) {}
        override fun scheduleAction(action: BluetoothHelper, delay: Long?) {
            if (action is ReceiveAction) received.add(action)
        }
    }

    private fun record(id: Int, vararg data: Int) =
        (listOf(id and 0xFF, id shr 8, data.size) + data.toList()).map { it.toByte() }.toByteArray()

    // Records: BASE (16 bytes), ID_1 (16 bytes), SCAN_PROGRAM_1 (7 bytes): 39 bytes, 3 chunks.
    private val records = listOf(
        record(0x2060, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x23, 0x12, 0x01, 0x07, 0x00, 0x03, 0x96),
        record(0x2061, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6, 0x24, 0x03, 0x15, 0x12, 0x02, 0x04, 0xC8),
        record(0x24A1, 0x05, 0x00, 0x00, 0x00),
    )

    /** The central's framing: chunk 0 [0, size, crcLo, crcHi, 16 payload bytes], then [n, next 16 payload bytes]. */
    private fun chunks(payload: List<Byte>, crc: List<Byte>) = payload.chunked(16).mapIndexed { n, part ->
        (if (n == 0) listOf(0.toByte(), payload.size.toByte()) + crc else listOf(n.toByte())).plus(part).toByteArray()
    }

    private fun feed(chunks: List<ByteArray>): ReceiveAction {
        val sink = RecordingSink()
        val manager = ReceiveManager(sink)
        runBlocking { chunks.forEach { manager.actionChannel.send(CollectAction(it)) } }
        val end = System.currentTimeMillis() + 5000
        while (sink.received.none { it.data.size != 1 || !it.crcValid } && System.currentTimeMillis() < end) Thread.sleep(10)
        manager.actionChannel.close()
        return sink.received.last()
    }

    @Test
    fun reassemblesChunksInIndexOrderAndChecksCrc() {
        val payload = records.flatMap { it.toList() }
        val parts = chunks(payload, ByteListUtils.checksum(payload))
        assertEquals(3, parts.size)

        // Chunks 1 and 2 swapped on the way: sorted back by index, CRC matches, records split out.
        val good = feed(listOf(parts[0], parts[2], parts[1]))
        assertTrue(good.crcValid)
        assertEquals(records.map { it.toList() }, good.data.map { it.toList() })

        // One CRC byte wrong: the response is marked invalid (ServiceManager.receive drops it).
        val badCrc = ByteListUtils.checksum(payload).let { listOf((it[0].toInt() xor 0xFF).toByte(), it[1]) }
        assertFalse(feed(chunks(payload, badCrc)).crcValid)
    }
}
