package com.brinovio.canblu.bluetooth.service

import android.app.Notification
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import app.bluetooth.action.StateAction
import app.ble.advertising.AdvertisingSetHandler
import app.ble.advertising.LegacyAdvertiseCallback
import app.ble.advertising.SecondaryAdvertisingSetHandler
import app.ble.gatt.server.GattServerCallbackHandler
import app.ble.gatt.server.ImmoService
import app.bluetooth.callback.ServiceListener
import app.bluetooth.commands.ServiceManager
import app.bluetooth.commands.ActionSink.AnalyticsLog.log
import bluetooth.receiver.BluetoothEventReceiver
import com.brinovio.canblu.bluetooth.communication.ChangeStateAction
import com.brinovio.canblu.bluetooth.communication.NotifyAction
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.delegates.ServiceState

class BluetoothService : Service(), ServiceListener {

    private val binder = LocalBinder()
    lateinit var serviceManager: ServiceManager
    private lateinit var bluetoothManager: BluetoothManager
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private lateinit var receiver: BluetoothEventReceiver
    private lateinit var wakeLock: PowerManager.WakeLock

    override fun handleAction(message: StateAction) {
        serviceManager.dispatchMessage(message)
    }

    override fun isConnected() = serviceManager.deviceStore.bondedDevice != null

    override fun showNotification(notification: Notification) {
        // Fixed id 1, so repeated calls replace one ongoing notification instead of adding more.
        startForeground(1, notification)
    }

    override fun isDeviceConnected(device: BluetoothDevice?): Boolean {
        // False when nothing is bonded or device is null. Otherwise the stored bonded value must
        // equal the device's address.
        return (serviceManager.deviceStore.bondedDevice != null &&
                serviceManager.deviceStore.bondedDevice == device?.address)
    }

    override fun disconnect() {
        // Stopping here leads to onDestroy, which releases the wake lock and unregisters the
        // receiver.
        stopForeground(true)
        stopSelf()
    }

    override fun changeState(action: ChangeStateAction) {
        serviceManager.scheduleAction(action)
    }

    inner class LocalBinder : Binder() {
        fun getService(): BluetoothService = this@BluetoothService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        log("onCreate")

        // Initialize Bluetooth
        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val manager = ServiceManager(this, this, bluetoothAdapter, bluetoothManager)
        serviceManager = manager

        // Configure advertising and the GATT server
        val advertisingState = manager.connectionManager.advertisingState
        // Any running advertisement is stopped before the data and callbacks below are swapped in.
        manager.connectionManager.stopAdvertising()
        advertisingState.advScanResponse = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .build()
        // API 26 and later use advertising-set handlers. Older versions use legacy callbacks,
        // one for each advertisement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            advertisingState.advSetCallback = AdvertisingSetHandler(manager)
            advertisingState.advSetCallbackSec = SecondaryAdvertisingSetHandler(manager)
        } else {
            advertisingState.advCallback = LegacyAdvertiseCallback(manager)
            advertisingState.advCallbackSec = LegacyAdvertiseCallback(manager)
        }
        advertisingState.advertiser = bluetoothAdapter.bluetoothLeAdvertiser
        val gattServer = manager.connectionManager.gattServerHelper
        gattServer.serviceHolder = ImmoService()
        gattServer.callbackHandler = GattServerCallbackHandler(gattServer)
        // Must run after serviceHolder is assigned, or service would be read as null.
        gattServer.service = gattServer.serviceHolder?.service

        // Initialize BluetoothEventReceiver
        receiver = BluetoothEventReceiver(this)
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        registerReceiver(receiver, filter)

        // Wakelock
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "example:EXAMPLE_WAKELOCK"
        )
        // Acquired with no timeout, so the CPU stays awake until onDestroy releases it.
        wakeLock.acquire()
    }

    override fun onDestroy() {
        // Balances the single acquire in onCreate; onCreate and onDestroy each run once per
        // service instance.
        wakeLock.release()
        serviceManager.clearAllQueues()
        unregisterReceiver(receiver)
        stopForeground(true)
        log("onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            when {
                intent.action == BluetoothServiceAction.START.id -> {
                    serviceManager.ready = true
                    serviceManager.scheduleAction(ChangeStateAction(null, ServiceState.SEARCHING))
                }
                intent.action == BluetoothServiceAction.DISBAND.id -> {
                    serviceManager.scheduleAction(ChangeStateAction(null, ServiceState.DISBAND))
                }
            }
        } else {
            serviceManager.ready = false
            serviceManager.scheduleAction(ChangeStateAction(null, ServiceState.SEARCHING))
        }
        // START_STICKY makes the system restart this service after it is killed, redelivering a
        // null intent. The else branch handles that restart: it marks the manager inactive and
        // goes back to searching.
        return START_STICKY
    }

    fun sendCommand(type: CommandType, value: Int) {
        serviceManager.scheduleAction(NotifyAction(type, value))
    }

    fun setActive(isActive: Boolean) {
        serviceManager.ready = isActive
    }
}
