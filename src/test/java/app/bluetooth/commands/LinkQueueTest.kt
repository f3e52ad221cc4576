package app.bluetooth.commands

import app.bluetooth.jobs.BluetoothEventDelegate
import app.bluetooth.jobs.BluetoothHelper
import app.bluetooth.jobs.CommunicationManager
import app.bluetooth.jobs.encoding.ByteListUtils
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.ReceiveAction
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.service.BluetoothService
import communication.receive.ReceiveManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/** The car link's two queues (job 3), fed as ServiceManager feeds them: order kept, a failing event not fatal. */
@RunWith(RobolectricTestRunner::class)
class LinkQueueTest {

    private val sm = Robolectric.buildService(BluetoothService::class.java).create().get().serviceManager
    private val seen = Collections.synchronizedList(mutableListOf<Int>())

    private fun await(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (seen.size < count && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    @Test
    fun requestsAreHandledInTheOrderMadeAndAFailingOneDoesNotStopThem() {
        sm.actionDispatcher = CommunicationManager(object : BluetoothEventDelegate {
            override suspend fun prepare() {}
            override suspend fun changeState(action: ChangeStateAction) = throw IllegalStateException("state")
            override suspend fun receive(action: ReceiveAction) {}
            override suspend fun notify(action: NotifyAction) { seen += action.deviceNumber }
        })
        sm.scheduleAction(ChangeStateAction(null, ServiceState.BONDED))
        repeat(300) { sm.scheduleAction(NotifyAction(CommandType.GET_STATUS, it)) }
        await(300)
        assertEquals((0 until 300).toList(), seen)
    }

    @Test
    fun chunksWrittenBackToBackAreCollectedInOrder() {
        sm.receiveManager = ReceiveManager(object : ActionSink by sm {
            override fun scheduleAction(action: BluetoothHelper, delay: Long?) {
                val frame = (action as ReceiveAction).data.singleOrNull()
                if (action.crcValid && frame?.size == 20) seen += frame[3].toInt()
            }
        })
        // Two-chunk frames, each a 17-byte record whose first data byte numbers the frame.
        repeat(1000) { n ->
            val payload = byteArrayOf(0x01, 0x24, 17, n.toByte()) + ByteArray(16)
            val crc = ByteListUtils.checksum(payload.toList())
            sm.onDataReceived(byteArrayOf(0, 20, crc[0], crc[1]) + payload.copyOf(16))
            sm.onDataReceived(byteArrayOf(1) + payload.copyOfRange(16, 20))
        }
        await(1000)
        assertEquals((0 until 1000).map { it.toByte().toInt() }, seen)
    }
}
