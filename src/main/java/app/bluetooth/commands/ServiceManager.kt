/*
 * Runs the peripheral side of a Bluetooth session: it takes state change requests, incoming bytes
 * and outgoing commands, and drives a GATT server, advertising, coroutine queues, a notification
 * and two LiveData fields from them. Raw bytes enter through onDataReceived and go to the
 * ReceiveManager, while receive takes CRC-checked records, parses them into the CanbusParser's
 * state and, once devices are known, schedules DATA_FETCHED. Every transition passes through
 * changeState, which filters it by priority, runs the teardown or restart for the new state and
 * often schedules the next state itself. The managers built here all get this object as their
 * sink, and the jobs inside them are cancelled and replaced by resetQueues, clearAllQueues and the
 * RECONNECT_TIMEOUT branch.
 */
package app.bluetooth.commands

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.communication.CancellableDelayChangeStateAction
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.ReceiveAction
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.communication.query.CollectAction
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.events.ErrorMessage
import com.brinovio.canblu.bluetooth.events.ErrorStickyMessage
import com.brinovio.canblu.bluetooth.events.GattErrorMessage
import com.brinovio.canblu.bluetooth.events.InfoMessage
import com.brinovio.canblu.bluetooth.notifications.NotificationState
import com.brinovio.canblu.config.App

import app.ble.BleServerController
import app.bluetooth.action.EmptyAction
import app.bluetooth.action.StateAction
import app.bluetooth.callback.ServiceListener
import app.bluetooth.jobs.BluetoothEventDelegate
import app.bluetooth.commands.ActionSink.AnalyticsLog.log
import app.bluetooth.jobs.BluetoothHelper
import app.bluetooth.jobs.CommunicationManager
import app.bluetooth.jobs.runDelayedRequest
import app.bluetooth.jobs.runRefreshDataJob
import app.bluetooth.jobs.encoding.ByteListUtils
import app.bluetooth.jobs.encoding.CommandEncoder
import app.bluetooth.jobs.encoding.CommandParser
import app.bluetooth.notification.NotificationHelper
import app.canbus.control.CanbusParser
import app.canbus.control.CanbusState
import app.prefs.AppPrefs
import communication.frame.Chunk
import communication.receive.ReceiveManager
import androidx.lifecycle.MutableLiveData
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.min

/**
 * Implements both ActionSink and BluetoothEventDelegate, so the parser, receive manager,
 * dispatcher and server controller built below all call back into this one instance; they receive
 * it during construction, while the fields declared after them are still unset.
 */
class ServiceManager(
    context: Context, private val delegate: ServiceListener,
    val bluetoothAdapter: BluetoothAdapter,
    private val bluetoothManager: BluetoothManager
) : ActionSink, BluetoothEventDelegate {

    /**
     * Read by the SEARCHING branch and by ConnectionStaleCheck; nothing in this class sets it, so
     * it stays false until something outside changes it.
     */
    var ready = false
    var context = context
    var deviceStore = AppPrefs(context)
    var notifier = NotificationHelper(context, delegate)
    var dataManager = CanbusParser(this)
    var receiveManager = ReceiveManager(this)
    var actionDispatcher = CommunicationManager(this)
    var connectionManager = BleServerController(deviceStore, this)
    /**
     * Both LiveData fields are written only with postValue, so a value read back (as changeState
     * does for oldState) changes only after the main thread applies the post, and two quick posts
     * can leave only the last one visible.
     */
    var stateLiveData = MutableLiveData<ServiceState>()
    var dataLiveData = MutableLiveData<CanbusState>()
    /**
     * Refreshed by prepare and by every non-empty incoming array; ConnectionStaleCheck compares it
     * with the clock.
     */
    var lastActivityTime = System.currentTimeMillis()

    /**
     * Forwards the four message types to the EventBus; the sticky type is kept so a subscriber
     * registering later still gets the last one, and any other StateAction is dropped silently.
     */
    override fun dispatchMessage(message: StateAction) {
        when (message) {
            is InfoMessage -> {
                EventBus.getDefault().post(message)
            }

            is ErrorMessage -> {
                EventBus.getDefault().post(message)
            }

            is ErrorStickyMessage -> {
                EventBus.getDefault().postSticky(message)
            }

            is GattErrorMessage -> {
                EventBus.getDefault().post(message)
            }
        }
    }

    /**
     * Enabled here means the listener reports a connection, not that the Bluetooth adapter is on.
     */
    override fun isEnabled(): Boolean {
        return delegate.isConnected()
    }

    /**
     * Only stamps the activity time, which pushes the ConnectionStaleCheck limit another 44000 ms
     * into the future.
     */
    override suspend fun prepare() {
        lastActivityTime = System.currentTimeMillis()
    }

    override fun onDataReceived(byteArray: ByteArray) {
        // An empty array returns before the EventBus post and the timestamp, so it does not count
        // as activity.
        if (byteArray.isEmpty()) {
            return
        }
        EventBus.getDefault().post(EmptyAction())
        lastActivityTime = System.currentTimeMillis()
        // Bytes are collected in the receive scope, so resetQueues cancels any in-progress
        // assembly; the chunks queue in the order they arrived.
        receiveManager.receive(CollectAction(byteArray))
    }

    override suspend fun changeState(changeState: ChangeStateAction) {

        // Null before the first post has been applied, and with no current state every requested
        // state passes the filter below.
        val oldState = stateLiveData.value
        val newState = changeState.state
        val device = changeState.device
        log("oldState: $oldState  newState: $newState")

        // RECONNECT skips the filter entirely. Any SEARCHING passes, since both SEARCHING branches
        // are empty and fall through. A move from RECONNECT_TIMEOUT or SEARCH_RESET_INTERVAL to
        // BONDED first starts the GATT server and then runs the BONDED branch, and a repeated
        // DATA_FETCHED passes so fresh data reaches the observers. Anything else must have a
        // higher priority than the current state.
        if (newState != ServiceState.RECONNECT) {
            if ((oldState == ServiceState.RECONNECT_TIMEOUT
                        || oldState == ServiceState.SEARCH_RESET_INTERVAL)
                && newState == ServiceState.SEARCHING
            ) {

            } else if ((oldState == ServiceState.RECONNECT_TIMEOUT
                        || oldState == ServiceState.SEARCH_RESET_INTERVAL)
                && newState == ServiceState.BONDED
            ) {
                connectionManager.startGattServer(context, bluetoothManager)
            } else if (newState == ServiceState.SEARCHING
                && oldState != null && oldState.priority <= ServiceState.DATA_FETCHED.priority
            ) {

            } else if (newState == ServiceState.SEARCHING) {

            } else if (oldState == newState && newState == ServiceState.DATA_FETCHED) {

            } else {

                if (oldState != null && newState.priority <= oldState.priority) {
                    // Discard state unless it has a higher priority than the old state
                    return
                }
            }
        }
        log("newState:" + newState.name)
        when (newState) {
            ServiceState.BONDED -> {
                // device!! throws if the action carries no device, before any step of this branch
                // runs; the address saved next is what the SEARCHING branch later checks for.
                connectionManager.gattServerHelper.bondedDevice = device!!
                deviceStore.bondedDevice = device.address
                // Advertising is stopped with a 100 ms pause before each call, the same pattern
                // every teardown branch below uses.
                delay(100)
                // Stop advertising
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                stateLiveData.postValue(newState)

                // dataManager.state is changed in place and posted, so observers receive the same
                // object the parser keeps writing into.
                val dataState = dataManager.state
                dataState.connected = true
                dataState.scanning = false
                dataLiveData.postValue(dataState)

                val notifyAction = NotifyAction(CommandType.GET_ALL_DATA)

                // Asks the central for all data right after bonding; 4000 is passed through as the
                // dispatcher's delay argument.
                actionDispatcher.request(notifyAction, 4000)

                notifier.updateState(context, NotificationState.BONDED)
                // Launched in the dispatcher's own scope and handed a ConnectionStaleCheck, which
                // reads this object's state, ready flag and activity time each time it is invoked.
                actionDispatcher.launch {
                    runRefreshDataJob(ConnectionStaleCheck(), actionDispatcher)
                }
            }

            // Reached through onDataFetched whenever a receive counted at least one record and the
            // device list is non-empty.
            ServiceState.DATA_FETCHED -> {
                stateLiveData.postValue(newState)
                dataLiveData.postValue(dataManager.state)
            }

            ServiceState.BONDING -> {
                // The bonding device must be known
                device!!
                stateLiveData.postValue(newState)
                notifier.updateState(context, NotificationState.BONDING)
            }

            ServiceState.SEARCHING -> {
                val bondedDevice = deviceStore.bondedDevice
                // Searching without a bond is how a first pairing advertises. Only a system
                // restart of the service (not ready) with no stored bonded address has nothing to
                // search for, so the bond is dissolved instead.
                if (!ready && (bondedDevice == null || bondedDevice.isEmpty())) {
                    delegate.handleAction(ErrorMessage(R.string.error_gatt_disconnected))
                    scheduleAction(ChangeStateAction(null, ServiceState.DISBAND))
                    return
                }
                // Reset queues
                resetQueues()
                // Reset scanning state
                val dataState = dataManager.state
                // scanning stays true until the BONDED branch sets it back to false.
                dataState.scanning = true
                dataLiveData.postValue(dataState)
                // Stop GATT server
                connectionManager.stopGattServer()
                // Update liveData
                stateLiveData.postValue(newState)

                // The server is stopped and started again so loadBondedDevice picks up the current
                // bond before advertising resumes.
                delay(100)
                // Init & Start GATT Server
                connectionManager.gattServerHelper.loadBondedDevice(bluetoothAdapter)
                connectionManager.startGattServer(context, bluetoothManager)

                // Advertise only while Bluetooth is enabled
                if (bluetoothAdapter.isEnabled) {
                    // Start advertising
                    connectionManager.startAdvertising(deviceStore.advertisingPower)
                    delay(100)
                    connectionManager.startSecondaryAdvertising(deviceStore.advertisingPower)
                }

                // Without a connection this loop repeats: SEARCHING schedules RECONNECT_TIMEOUT
                // (3000), that schedules SEARCH_RESET_INTERVAL (15000) when a bond is stored, and
                // that returns to SEARCHING after a 1000 ms delay. The pending action runs under
                // stateJob, so a resetQueues or clearAllQueues before it fires cancels it.
                scheduleDelayedAction(
                    CancellableDelayChangeStateAction(
                        null,
                        3000,
                        ServiceState.RECONNECT_TIMEOUT
                    )
                )
            }

            // Stops both advertisements once a central connects but leaves the GATT server and the
            // queues as they are.
            ServiceState.CONNECTED -> {
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                stateLiveData.postValue(newState)
            }

            // Tears down queues, parsed data, advertising and the server while keeping the stored
            // bond, and searches again after 1000 ms only when a bonded address is stored.
            ServiceState.DISCONNECT_AND_SEARCH -> {
                delegate.handleAction(ErrorMessage(R.string.error_gatt_disconnected))
                resetQueues()
                dataManager.reset()
                dataLiveData.postValue(dataManager.state)
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                connectionManager.gattServerHelper.disconnect()
                connectionManager.stopGattServer()
                stateLiveData.postValue(newState)
                notifier.updateState(context, NotificationState.DISCONNECTED)

                // Search again only for a bonded device
                if (deviceStore.bondedDevice != null) {
                    delay(1000)
                    scheduleAction(ChangeStateAction(null, ServiceState.SEARCHING))
                }
            }

            // Disconnect
            ServiceState.DISCONNECT -> {
                // clearAllQueues also closes both channels, unlike resetQueues, so this branch
                // ends the session instead of preparing a new search.
                clearAllQueues()
                dataManager.reset()
                dataLiveData.postValue(dataManager.state)
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                connectionManager.gattServerHelper.disconnect()
                connectionManager.stopGattServer()
                stateLiveData.postValue(newState)
                delegate.disconnect()
            }

            // Unpaired: idle notification
            ServiceState.UNPAIR -> {
                // The same teardown as RECONNECT, but with an idle notification and no new search;
                // the stored bond and keychain preferences are kept.
                resetQueues()
                dataManager.reset()
                dataLiveData.postValue(dataManager.state)
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                connectionManager.gattServerHelper.disconnect()
                connectionManager.stopGattServer()
                stateLiveData.postValue(newState)
                notifier.updateState(context, NotificationState.IDLE)
            }

            // Unlike DISCONNECT_AND_SEARCH and SEARCH_RESET_INTERVAL, this schedules SEARCHING
            // after 1000 ms even when no bond is stored; the SEARCHING branch then deals with the
            // missing bond.
            ServiceState.RECONNECT -> {
                resetQueues()
                dataManager.reset()
                dataLiveData.postValue(dataManager.state)
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                connectionManager.gattServerHelper.disconnect()
                connectionManager.stopGattServer()
                stateLiveData.postValue(newState)
                notifier.updateState(context, NotificationState.DISCONNECTED)
                delay(1000)
                scheduleAction(ChangeStateAction(null, ServiceState.SEARCHING))
            }

            ServiceState.RECONNECT_TIMEOUT -> {
                // Recreate the queue jobs
                receiveManager.job = Job()
                actionDispatcher.scopeJob = Job()
                actionDispatcher.stateJob = Job()
                stateLiveData.postValue(newState)

                delay(100)
                connectionManager.gattServerHelper.loadBondedDevice(bluetoothAdapter)
                connectionManager.startGattServer(context, bluetoothManager)

                if (bluetoothAdapter.isEnabled) {
                    connectionManager.startAdvertising(deviceStore.advertisingPower)
                    delay(100)
                    connectionManager.startSecondaryAdvertising(deviceStore.advertisingPower)
                }

                notifier.updateState(context, NotificationState.SEARCHING)
                // With no stored bond, DISBAND follows along with an info message; with one, the
                // loop moves on to SEARCH_RESET_INTERVAL.
                if (deviceStore.bondedDevice == null) {
                    scheduleDelayedAction(
                        CancellableDelayChangeStateAction(
                            InfoMessage(R.string.info_unable_to_connect),
                            15000,
                            ServiceState.DISBAND
                        )
                    )
                } else {
                    scheduleDelayedAction(
                        CancellableDelayChangeStateAction(
                            null,
                            15000,
                            ServiceState.SEARCH_RESET_INTERVAL
                        )
                    )
                }
            }

            ServiceState.DISBAND -> {
                // Forgets the bond in the server helper, the keychain preferences and the device
                // store; commit writes the cleared preferences synchronously before the teardown
                // continues.
                connectionManager.gattServerHelper.bondedDevice = null
                val keychainPrefs = deviceStore.keychainPrefs
                keychainPrefs.edit().clear().commit()
                deviceStore.bondedDevice = null
                // The parser's state is replaced rather than reset, and a separate empty
                // CanbusState is posted below, so observers get a different object from the one
                // the parser keeps.
                dataManager.state = CanbusState()

                clearAllQueues()
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                connectionManager.gattServerHelper.disconnect()
                connectionManager.stopGattServer()

                dataLiveData.postValue(CanbusState())
                stateLiveData.postValue(newState)

                // Like DISCONNECT, this ends with the delegate disconnecting, after
                // clearAllQueues has closed the channels.
                delegate.disconnect()
            }

            ServiceState.SEARCH_RESET_INTERVAL -> {
                // The 15000 step of the search loop: a full teardown, then SEARCHING after 1000 ms
                // if a bond is still stored, which rebuilds the server and advertising from
                // scratch.
                resetQueues()
                dataManager.reset()
                dataLiveData.postValue(dataManager.state)
                delay(100)
                connectionManager.stopAdvertising()
                delay(100)
                connectionManager.stopSecondaryAdvertising()
                connectionManager.gattServerHelper.disconnect()
                connectionManager.stopGattServer()
                stateLiveData.postValue(newState)

                if (deviceStore.bondedDevice != null) {
                    delay(1000)
                    scheduleAction(ChangeStateAction(null, ServiceState.SEARCHING))
                }
            }
        }
    }

    override suspend fun receive(action: ReceiveAction) {

        // A record set with a failed CRC is dropped whole, before any parsing.
        if (!action.crcValid) {
            return
        }

        // Counts records with a known id; unknown ids are skipped without counting, and only a
        // count above zero leads to onDataFetched.
        var newData = 0

        val parser = dataManager
        try {
            action.data.forEach { bytes ->
                log("data array: ${bytes.contentToString()}")
                // The first two bytes of each record hold its id; a record shorter than two bytes
                // throws IndexOutOfBoundsException, which the catch below handles.
                val idBytes = listOf(bytes[0], bytes[1])
                val id = CommandParser.bytesToShort(idBytes)
                if (id == CommandData.STATUS.value) {
                    newData++
                    parser.parseDeviceStatus(bytes)
                } else if (id == CommandData.BASE.value) {
                    newData++
                    parser.parseMainControl(bytes)
                } else if (id == CommandData.ID_1.value
                    || id == CommandData.ID_2.value
                    || id == CommandData.ID_3.value
                    || id == CommandData.ID_4.value
                    || id == CommandData.ID_5.value
                    || id == CommandData.ID_6.value
                    || id == CommandData.ID_7.value
                    || id == CommandData.ID_8.value
                ) {
                    newData++
                    parser.parseKeychain(bytes)
                } else if (id == CommandData.PROGRAM_TYPE.value) {
                    newData++
                    parser.parseBleProgramType(bytes)
                    // These four record types are also saved raw through App.prefs, a step skipped
                    // when prefs is null.
                    App.prefs?.saveProgramTypeBytes(bytes)
                } else if (id == CommandData.CPU.value) {
                    newData++
                    parser.parseCpu(bytes)
                    App.prefs?.saveCpuBytes(bytes)
                } else if (id == CommandData.PROGRAM_DATE.value) {
                    newData++
                    parser.parseProgramDate(bytes)
                    App.prefs?.saveProgramDateBytes(bytes)
                } else if (id == CommandData.GET_SET_PRG.value) {
                    newData++
                    parser.parseProgramNumber(bytes)
                    App.prefs?.saveGetSetProgBytes(bytes)
                } else if (id == CommandData.CAN_STATUS.value) {
                    newData++
                    parser.parseFlags(bytes)
                } else if (id == CommandData.MAIN_PROGRAM.value) {
                    // One MAIN_PROGRAM record feeds two parsers, the hex dump and the active
                    // device list.
                    newData++
                    parser.parseHexDump(bytes)
                    parser.parseActiveDevices(bytes)

                } else if (id == CommandData.SCAN_PROGRAM_1.value
                    || id == CommandData.SCAN_PROGRAM_2.value
                    || id == CommandData.SCAN_PROGRAM_3.value
                    || id == CommandData.SCAN_PROGRAM_4.value
                    || id == CommandData.SCAN_PROGRAM_5.value
                    || id == CommandData.SCAN_PROGRAM_6.value
                    || id == CommandData.SCAN_PROGRAM_7.value
                    || id == CommandData.SCAN_PROGRAM_8.value
                    || id == CommandData.SCAN_PROGRAM_9.value
                ) {
                    parser.parseScanProgram(bytes)
                    newData++
                }
            }

            log("Post process started")
            // Runs once after all records, and only if none of them threw.
            parser.updateConnectionStates()
        } catch (e: IndexOutOfBoundsException) {
            // Malformed data: drop the parsed state
            parser.state = CanbusState()
        } finally {
            // finally runs after the catch as well, so records counted before a failure still call
            // onDataFetched, which then checks the freshly replaced state.
            if (newData > 0) {
                onDataFetched()
            }
        }
    }

    override suspend fun notify(action: NotifyAction) {

        // PROGRAM_DATA_TO_CENTRAL is sent as a single unframed chunk encoded with 0, and its
        // deviceNumber is stored as itemCount instead.
        if (action.commandType == CommandType.PROGRAM_DATA_TO_CENTRAL) {
            val dataState = dataManager.state
            dataState.itemCount = action.deviceNumber
            dataLiveData.postValue(dataState)

            val encodedCommand = CommandEncoder.encode(
                action.commandType, 0
            )

            val chunk = Chunk(encodedCommand.toByteArray())
            connectionManager.gattServerHelper.updateCharacteristic(chunk)
            delay(100)
            return
        }

        val encodedCommand = CommandEncoder.encode(action.commandType, action.deviceNumber)


        val listChunks = ArrayList<Chunk>()
        val command = ByteListUtils.checksum(encodedCommand)
        // toByte keeps the low eight bits, so sizes above 127 are sent as negative bytes.
        val stringSize = encodedCommand.size.toByte()
        // The command is cut into 16-byte pieces, and each chunk starts with its frame number. For
        // a 20-byte command framesTotal is ceil(20 / 16) = 2: chunk 0 holds 0, 20, the checksum
        // bytes and bytes 0 to 15, and chunk 1 holds 1 and bytes 16 to 19. An empty command gives
        // no frames and sends nothing.
        val framesTotal = ceil(encodedCommand.size.toDouble() / 16).toInt()
        for (frameNumber in 0 until framesTotal) {
            val listData = ArrayList<Byte>()
            listData.addAll(
                encodedCommand.subList(
                    frameNumber * 16,
                    min((frameNumber + 1) * 16, encodedCommand.size)
                )
            )
            if (frameNumber == 0) {
                // Insertion order matters: the checksum goes to index 0, then the size in front of
                // it, then the frame number in front of both.
                listData.addAll(0, command)
                listData.add(0, stringSize)
            }
            listData.add(0, frameNumber.toByte())
            val chunk = Chunk(listData.toByteArray())
            listChunks.add(chunk)
        }

        // A failed update is logged and the remaining chunks are still sent; the 100 ms pause
        // follows each chunk either way.
        listChunks.forEach {
            try {
                connectionManager.gattServerHelper.updateCharacteristic(it)
            } catch (ex: Exception) {
                log("EXCEPTION: $ex")
            }
            delay(100)
        }
    }

    override fun onDataFetched() {

        val deviceState = dataManager.state

        // Only a non-empty device list moves the state to DATA_FETCHED; otherwise the parsed data
        // stays unpublished.
        if (deviceState.devices.isNotEmpty()) {
            scheduleAction(ChangeStateAction(null, ServiceState.DATA_FETCHED))
        }

    }

    override fun scheduleAction(
        action: BluetoothHelper,
        delay: Long?
    ) {
        // Every transition that changeState schedules for itself is handed to the dispatcher here,
        // with an optional delay.
        actionDispatcher.request(action, delay)
    }

    /**
     * Channels are closed as well as jobs cancelled. This is used when the session ends
     * (DISCONNECT, DISBAND), whereas resetQueues keeps the channels for reuse.
     */
    fun clearAllQueues() {
        receiveManager.job.cancel()
        receiveManager.actionChannel.close()
        // Drops any partly assembled frame, so the next bytes start a new one.
        receiveManager.frame = null
        actionDispatcher.scopeJob.cancel()
        actionDispatcher.stateJob.cancel()
        actionDispatcher.actor.close()
    }

    fun resetQueues() {
        receiveManager.job.cancel()
        receiveManager.frame = null
        // A cancelled Job cannot parent new coroutines, so each one is replaced right after it is
        // cancelled; the channels stay open for the next session.
        receiveManager.job = Job()
        actionDispatcher.scopeJob.cancel()
        actionDispatcher.stateJob.cancel()
        actionDispatcher.scopeJob = Job()
        actionDispatcher.stateJob = Job()
    }

    inner class ConnectionStaleCheck : () -> Boolean {
        override fun invoke(): Boolean {
            // True only while bonded or fetched, ready, and silent for more than 44000 ms (45000 -
            // 1000); with lastActivityTime at 10000, it turns true once the clock passes 54000.
            return (stateLiveData.value == ServiceState.BONDED || stateLiveData.value == ServiceState.DATA_FETCHED)
                    && ready
                    && lastActivityTime + 45000 - 1000 < System.currentTimeMillis()
        }
    }

    fun scheduleDelayedAction(action: CancellableDelayChangeStateAction) {
        // Launched with stateJob as its parent, so the pending change is cancelled by the next
        // resetQueues or clearAllQueues.
        actionDispatcher.launch(actionDispatcher.stateJob) {
            runDelayedRequest(actionDispatcher, action)
        }
    }
}
