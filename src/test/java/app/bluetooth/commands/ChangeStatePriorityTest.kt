package app.bluetooth.commands

import android.bluetooth.BluetoothDevice
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.delegates.ServiceState.*
import com.brinovio.canblu.bluetooth.service.BluetoothService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The priority filter of ServiceManager.changeState (job 3): a lower state is dropped while a higher one holds. */
@RunWith(RobolectricTestRunner::class)
class ChangeStatePriorityTest {

    private val sm = Robolectric.buildService(BluetoothService::class.java).create().get().serviceManager

    /**
     * Runs changeState from [old] to [new] on an IO thread, as the action queue does, until the new state is
     * published or the call returns; the rest of an accepted state's work (timers, follow-up states) is cancelled.
     */
    private fun change(old: ServiceState?, new: ServiceState, device: BluetoothDevice? = null): ServiceState? {
        sm.stateLiveData.value = old
        val job = CoroutineScope(Dispatchers.IO).launch { sm.changeState(ChangeStateAction(device, new)) }
        val end = System.currentTimeMillis() + 5000
        while (sm.stateLiveData.value == old && !job.isCompleted && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        ShadowLooper.idleMainLooper()
        runBlocking { job.cancelAndJoin() }
        return sm.stateLiveData.value
    }

    @Test
    fun dropsLowerPriorityStatesExceptSearchingAndReconnect() {
        sm.ready = true
        // Dropped: lower than the state that holds (RECONNECT_TIMEOUT 3 is below SEARCH_RESET_INTERVAL 4).
        assertEquals(BONDED, change(BONDED, CONNECTED))
        assertEquals(SEARCH_RESET_INTERVAL, change(SEARCH_RESET_INTERVAL, RECONNECT_TIMEOUT))
        assertEquals(DATA_FETCHED, change(DATA_FETCHED, BONDING, sm.bluetoothAdapter.getRemoteDevice("AA:BB:CC:DD:EE:01")))
        // Accepted: any state with none before, a higher one.
        assertEquals(CONNECTED, change(null, CONNECTED))
        assertEquals(BONDING, change(CONNECTED, BONDING, sm.bluetoothAdapter.getRemoteDevice("AA:BB:CC:DD:EE:01")))
        // The timeout that SEARCHING schedules outranks SEARCHING, and SEARCHING may leave the timeout again.
        assertEquals(RECONNECT_TIMEOUT, change(SEARCHING, RECONNECT_TIMEOUT))
        assertEquals(SEARCHING, change(RECONNECT_TIMEOUT, SEARCHING))
        // RECONNECT (lowest) is always taken.
        assertEquals(RECONNECT, change(DISBAND, RECONNECT))
        sm.clearAllQueues()
    }
}
