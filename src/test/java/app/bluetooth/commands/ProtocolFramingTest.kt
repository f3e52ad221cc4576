package app.bluetooth.commands

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import app.bluetooth.jobs.encoding.ByteListUtils
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.service.BluetoothService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGattServer

/** Outgoing command framing (job 3): ServiceManager.notify through the app's GATT server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProtocolFramingTest.RecordingGattServer::class])
class ProtocolFramingTest {

    /** Robolectric's GATT server shadow, also keeping the value of each notification sent. */
    @Implements(BluetoothGattServer::class)
    class RecordingGattServer : ShadowBluetoothGattServer() {
        val notified = mutableListOf<ByteArray>()

        @Implementation
        protected fun notifyCharacteristicChanged(
            device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, confirm: Boolean
        ): Boolean {
            notified.add(characteristic.value.copyOf())
            return true
        }
    }

    @Test
    fun notifySendsCrcHeaderedChunksOf16PayloadBytes() {
        // CRC-16/CCITT-FALSE check value 0x29B1, little-endian.
        assertEquals(listOf(0xB1.toByte(), 0x29.toByte()), ByteListUtils.checksum("123456789".toByteArray().toList()))

        val app = RuntimeEnvironment.getApplication()
        val sm = Robolectric.buildService(BluetoothService::class.java).create().get().serviceManager
        sm.connectionManager.startGattServer(app, app.getSystemService(BluetoothManager::class.java))
        sm.connectionManager.gattServerHelper.bondedDevice = sm.bluetoothAdapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        val sent = Shadow.extract<RecordingGattServer>(sm.connectionManager.gattServerHelper.server).notified

        runBlocking {
            sm.notify(NotifyAction(CommandType.GET_ALL_DATA))
            sm.notify(NotifyAction(CommandType.PROGRAM_DATA_TO_CENTRAL, 5))
        }

        // GET_ALL_DATA: 28 payload bytes -> chunk 0 [0, 28, crcLo, crcHi, payload 0..15], chunk 1 [1, payload 16..27].
        val payload = (listOf(0x2050, 0x2060) + (0x2061..0x2068) + listOf(0x2420, 0x2421, 0x2422, 0x2401))
            .flatMap { listOf((it and 0xFF).toByte(), (it shr 8).toByte()) }
        val crc = ByteListUtils.checksum(payload)
        assertEquals(3, sent.size)
        assertArrayEquals((listOf<Byte>(0, 28) + crc + payload.subList(0, 16)).toByteArray(), sent[0])
        assertArrayEquals((listOf<Byte>(1) + payload.subList(16, 28)).toByteArray(), sent[1])
        // PROGRAM_DATA_TO_CENTRAL goes out as one unframed chunk; its device number only sets itemCount.
        assertArrayEquals(byteArrayOf(0xFE.toByte(), 0x01, 0x24, 0x11, 0x05, 0x01, 0xFF.toByte(), 0xE9.toByte()), sent[2])
        assertEquals(5, sm.dataManager.state.itemCount)
        sm.clearAllQueues()
    }
}
