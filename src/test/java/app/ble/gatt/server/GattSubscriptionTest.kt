package app.ble.gatt.server

import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothGatt.GATT_WRITE_NOT_PERMITTED
import android.bluetooth.BluetoothGattDescriptor
import app.bluetooth.callback.BluetoothGattListener
import com.brinovio.canblu.bluetooth.service.BluetoothService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** Notification subscription on the car link (job 3): the CCCD write and the rules that answer it. */
@RunWith(RobolectricTestRunner::class)
class GattSubscriptionTest {

    @Test
    fun cccdWritesTurnNotificationsOnAndOffUnderTheBondRules() {
        val sm = Robolectric.buildService(BluetoothService::class.java).create().get().serviceManager
        val manager = sm.connectionManager.gattServerHelper
        val characteristic = manager.serviceHolder!!.characteristic
        val bonded = sm.bluetoothAdapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        val other = sm.bluetoothAdapter.getRemoteDevice("AA:BB:CC:DD:EE:02")
        manager.bondedDevice = bonded
        // Only the bonded central may subscribe; turning notifications off is always allowed.
        assertEquals(GATT_SUCCESS, manager.onNotificationSet(bonded, characteristic, true))
        assertEquals(GATT_WRITE_NOT_PERMITTED, manager.onNotificationSet(other, characteristic, true))
        assertEquals(GATT_SUCCESS, manager.onNotificationSet(other, characteristic, false))

        // The CCCD write handler hands the enable and the disable value on as such.
        val calls = mutableListOf<Pair<String, Any?>>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BluetoothGattListener::class.java)) { _, m, args ->
            calls += m.name to args?.getOrNull(2)
            if (m.returnType == Integer.TYPE) GATT_SUCCESS else null
        } as BluetoothGattListener
        val cccd = characteristic.getDescriptor(ImmoService.DESCRIPTOR_UUID)
        GattServerCallbackHandler(listener).apply {
            onDescriptorWriteRequest(bonded, 1, cccd, false, false, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            onDescriptorWriteRequest(bonded, 2, cccd, false, false, 0, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
        }
        assertEquals(listOf("onNotificationSet" to true, "onNotificationSet" to false), calls)
    }
}
