/*
 * Runs the car link end to end under Robolectric: MainActivity starts the real BluetoothService,
 * and CarCentral plays the car against that service's GATT server. Tests follow a fixed order
 * (search, connect, bond, enable notifications), and progress is judged from the ServiceState
 * history collected off stateLiveData. Nothing moves between the service and the car except inside
 * await, which on every pass runs the main looper and lets the car handle what it was sent. The
 * default locale and the uncaught-exception handler are put back after the test.
 */
package com.brinovio.canblu.bluetooth

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.ComponentName
import android.content.Intent
import android.os.ParcelUuid
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.ble.advertising.AdvertisingConfig
import app.core.main.ui.pages.menu.BiometricAuthCallback
import app.crash.CrashHandler
import app.gesture.LogBuffer
import app.ui.keychain.listeners.KeychainView
import com.brinovio.canblu.bluetooth.communication.commands.CommandData.*
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.service.BluetoothService
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.activities.main.MainActivity
import com.brinovio.canblu.view.pages.authResult
import com.brinovio.canblu.view.pages.menu.MenuPage
import com.ets.qsafe.id.can.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.central.CarCentral
import java.security.Permission
import java.util.Locale

/** The car link (jobs 2, 3, 4, 5, 17) through MainActivity, the real BluetoothService and the car stand-in. */
@RunWith(RobolectricTestRunner::class)
class CarLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()
    /**
     * Every ServiceState emitted since setUp, in order; conditions look at the last entries or at
     * whether a state was ever reached.
     */
    private val states = mutableListOf<ServiceState>()
    private lateinit var serviceController: ServiceController<BluetoothService>
    private lateinit var service: BluetoothService
    private lateinit var car: CarCentral
    /**
     * Stays null until search builds the activity, so tearDown skips it for tests without one.
     */
    private var activityController: ActivityController<MainActivity>? = null
    /**
     * The handler MainActivity installs during setup, kept so the crash test can call it directly.
     */
    private var crashHandler: Thread.UncaughtExceptionHandler? = null

    @Before
    fun setUp() {
        // Permissions and an enabled adapter must be in place before the service is created.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        serviceController = Robolectric.buildService(BluetoothService::class.java).create()
        service = serviceController.get()
        // Binding to BluetoothService returns this same instance's binder, so the activity and the
        // test share one serviceManager.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, BluetoothService::class.java), ComponentName(app, BluetoothService::class.java), service.onBind(null))
        // observeForever needs no lifecycle owner, so every state change lands in states.
        service.serviceManager.stateLiveData.observeForever { states.add(it) }
        car = CarCentral(service)
    }

    @After
    fun tearDown() {
        // The calls are chained with ?. so a test that never built the activity skips tearing it
        // down.
        activityController?.pause()?.stop()?.destroy()
        serviceController.destroy()
        // Restores the default locale captured when the test object was built, in case a test
        // changed it.
        Locale.setDefault(locale)
    }

    private fun await(seconds: Int = 10, condition: () -> Boolean) {
        // The deadline is in wall-clock milliseconds; seconds defaults to 10.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // Each pass runs pending main-looper work, lets the car handle what the service sent,
            // then checks the condition. The 10 ms sleep between passes leaves time for work on
            // other threads.
            ShadowLooper.idleMainLooper()
            car.pump()
            if (condition()) return
            // On timeout the failure message includes the whole state history.
            check(System.currentTimeMillis() < end) { "timed out; states $states" }
            Thread.sleep(10)
        }
    }

    /**
     * MainActivity on the plus page, the plus tapped: the service is started with START and searches. [bluetoothOff]:
     * the first tap finds the adapter off, tells so and starts nothing; the tap after switching it on connects.
     */
    private fun search(bluetoothOff: Boolean = false): MainActivity {
        // Setting up MainActivity replaces the default uncaught-exception handler. The replacement
        // is saved in crashHandler and the earlier handler is restored, so later uncaught
        // exceptions in the test go to the earlier handler.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        crashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        val activity = activityController!!.get()
        ShadowLooper.idleMainLooper()
        if (bluetoothOff) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
            // With the adapter off the tap only shows a dialog, and the null nextStartedService
            // shows that no service start was requested.
            activity.findViewById<View>(R.id.pagePlusPhonePlus).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals("Bluetooth is switched off, please enable it in settings to connect to the immobilizer", message())
            assertNull(shadowOf(app).nextStartedService)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        }
        activity.findViewById<View>(R.id.pagePlusPhonePlus).performClick()
        ShadowLooper.idleMainLooper()
        // The start intent the activity queued is delivered to the existing controller with
        // startId 1.
        serviceController.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        // Searching also needs the GATT server to be open, because the car connects to it.
        await { states.lastOrNull() == ServiceState.SEARCHING && server() != null }
        return activity
    }

    /** The whole pairing: connect, bond, notifications on, the car's data parsed. */
    private fun pair(): MainActivity {
        val activity = search()
        car.connect()
        car.bond()
        // The service reaches BONDED only after the car bonds, so notifications are enabled only
        // after that.
        await { states.contains(ServiceState.BONDED) }
        car.enableNotifications()
        // DATA_FETCHED alone is not enough; a MAC on key(1) shows that the ID_1 record was parsed.
        await { states.contains(ServiceState.DATA_FETCHED) && key(1).macAddress != null }
        return activity
    }

    private fun server() = service.serviceManager.connectionManager.gattServerHelper.server
    private fun parsed() = service.serviceManager.dataManager.state
    /**
     * Slot 1 maps to ID_1's value, slot 2 to ID_1 + 1, and so on; !! fails the test if the slot is
     * missing.
     */
    private fun key(slot: Int) = parsed().keychains[ID_1.value + slot - 1]!!
    /**
     * Text of the service's last foreground notification, or null if there is none.
     */
    private fun notificationText() =
        shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * Sends the adapter-state broadcast by hand and runs the looper so the service's receiver
     * reacts before this returns.
     */
    private fun broadcastAdapterState(state: Int) {
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        ShadowLooper.idleMainLooper()
    }
    /**
     * Text of the most recent dialog's message view.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }
    private fun destination(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination!!.id
    private fun keyViews(activity: MainActivity): List<KeychainView> {
        // Returns an empty list when the ring is not on screen; only KeychainView children are
        // counted.
        val ring = activity.findViewById<android.view.ViewGroup>(R.id.pageHomeKeychains) ?: return emptyList()
        return (0 until ring.childCount).map { ring.getChildAt(it) }.filterIsInstance<KeychainView>()
    }

    @Test
    fun pairingFromThePlusPageEndsOnTheHomePageWithTheCarsKeys() {
        val activity = search(bluetoothOff = true)
        val advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser)
        // Advertising starts asynchronously, so the test waits for at least one advertising-set
        // request before reading its data.
        await { advertiser.advertisingSetRequestCount >= 1 }
        assertEquals(listOf(ParcelUuid(AdvertisingConfig.SERVICE_UUID), ParcelUuid(AdvertisingConfig.SERVICE_UUID_SHORT)),
            advertiser.lastAdvertisingData.serviceUuids)
        assertTrue(server()!!.getService(AdvertisingConfig.SERVICE_UUID) != null)

        car.connect()
        // a write before the bond is refused, not a crash
        val characteristic = server()!!.getService(AdvertisingConfig.SERVICE_UUID).getCharacteristic(AdvertisingConfig.CHARACTERISTIC_UUID)
        // Calling onWriteRequest directly before the bond must return GATT_WRITE_NOT_PERMITTED.
        assertEquals(BluetoothGatt.GATT_WRITE_NOT_PERMITTED,
            service.serviceManager.connectionManager.gattServerHelper.onWriteRequest(car.device, characteristic, 0, byteArrayOf(0, 20)))
        car.bond()
        await { states.contains(ServiceState.BONDED) }
        // Once the link is BONDED, the car's address is stored as the bonded device.
        assertEquals(car.address, App.prefs!!.bondedDevice)
        car.enableNotifications()
        // Allows up to 15 seconds, since the home page and one KeychainView per car key must both
        // appear.
        await(15) { destination(activity) == R.id.homePage && keyViews(activity).size == car.keys.size }

        assertTrue(car.asked(STATUS, BASE, ID_1, ID_2, ID_3, ID_4, ID_5, ID_6, ID_7, ID_8, PROGRAM_TYPE, CPU, PROGRAM_DATE, GET_SET_PRG))
        // The car's MACs carry colons and the views hold them without; the views must also follow
        // the car's key order.
        assertEquals(car.keys.values.map { it.mac.replace(":", "") }, keyViews(activity).map { it.keychain!!.macAddress })
        assertEquals("11000", parsed().programNumber)
    }

    @Test
    fun framesAreReassembledCheckedAndAnswered() {
        pair()
        // Chunks out of order are put back in order.
        car.keys[1]!!.batteryCentivolts = 270
        // The chunks are written in the order 0, 3, 1, 2, and 270 centivolts must still come out
        // as 2.7.
        car.send(car.statusRecord(), car.recordFor(ID_1.value)!!, car.recordFor(ID_2.value)!!, car.recordFor(BASE.value)!!,
            order = listOf(0, 3, 1, 2))
        await { key(1).vbat == 2.7f }

        // A frame with a bad CRC and a frame whose record runs past its end are dropped; the next good one is read.
        car.programNumber = 222
        // crc = [0, 0] makes the frame fail its check, so programNumber 222 must never reach the
        // parsed state.
        car.chunks(car.recordFor(GET_SET_PRG.value)!!, crc = listOf(0, 0)).forEach(car::write)
        car.cpu = byteArrayOf(1, 2)
        // copyOf(4) cuts the CPU record so its length byte claims more data than follows, and the
        // record is dropped.
        car.chunks(car.recordFor(CPU.value)!!.copyOf(4)).forEach(car::write)
        car.keys[1]!!.batteryCentivolts = 260
        car.send(car.recordFor(ID_1.value)!!)
        // The good ID_1 frame is sent after both bad ones, so once its value shows, the bad frames
        // have been handled.
        await { key(1).vbat == 2.6f }
        assertEquals("11000", parsed().programNumber)
        // "12345678" is the value parsed during pairing; the cut record did not replace it.
        assertEquals("12345678", parsed().cpu)

        // The car's 0xFF write is answered with PROGRAM_DATA_TO_CENTRAL as one unframed chunk.
        car.write(byteArrayOf(0xFF.toByte(), 0, 0, 0, 2))
        // The service's answer to the 0xFF write arrives outside the framing, so the car keeps it
        // in unframed.
        await { car.unframed.isNotEmpty() }
        assertEquals(listOf(0xFE, 0x01), car.unframed[0].take(2).map { it.toInt() and 0xFF })
        assertEquals(3, parsed().itemCount)
    }

    @Test
    fun deviceListIsRefreshedEvery22SecondsOnAQuietLink() {
        pair()
        // The refresh asks only when the link has been quiet (ServiceManager.ConnectionStaleCheck): keep it so.
        await(30) {
            // lastActivityTime is pushed 45 seconds back on every pass, so the link stays stale
            // until the refresh sends its requests.
            service.serviceManager.lastActivityTime = System.currentTimeMillis() - 45_000
            // STATUS, BASE and ID_1..ID_8 are exactly the GET_DEVICES fields.
            car.asked(STATUS, BASE, ID_1, ID_2, ID_3, ID_4, ID_5, ID_6, ID_7, ID_8)
        }
    }

    @Test
    fun searchingWithoutACarTimesOut() {
        search()
        val searching = System.currentTimeMillis()
        await { states.lastOrNull() == ServiceState.RECONNECT_TIMEOUT }
        // At least 2.9 seconds must pass between SEARCHING and RECONNECT_TIMEOUT.
        assertTrue(System.currentTimeMillis() - searching >= 2900)
    }

    @Test
    fun aDroppedConnectionReconnectsAndSearchesAgain() {
        pair()
        car.disconnect()
        // After a drop the last two states must be RECONNECT then SEARCHING, and the GATT server
        // must be open again before the car reconnects.
        await { states.takeLast(2) == listOf(ServiceState.RECONNECT, ServiceState.SEARCHING) && server()?.let { !shadowOf(it).isClosed } == true }
        car.connect()
        await { states.last() == ServiceState.DATA_FETCHED }
        // One 28-byte request from pairing plus one after reconnecting gives 2.
        assertEquals(2, car.requests.count { it.size == 28 })   // GET_ALL_DATA again
    }

    @Test
    fun adapterTurningOffDisconnectsAPairedLink() {
        pair()
        broadcastAdapterState(BluetoothAdapter.STATE_TURNING_OFF)
        // While paired, the adapter turning off gives DISCONNECT and stops the service but keeps
        // the bonded address.
        await { states.last() == ServiceState.DISCONNECT && shadowOf(service).isStoppedBySelf }
        assertEquals(car.address, App.prefs!!.bondedDevice)
    }

    @Test
    fun adapterTurningOffWhileUnpairedDisbands() {
        search()
        broadcastAdapterState(BluetoothAdapter.STATE_TURNING_OFF)
        // Without a pairing the same broadcast gives DISBAND.
        await { states.last() == ServiceState.DISBAND && shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun bondRemovedUnpairsThenRemovingThePairingEndsOnThePlusPage() {
        val activity = pair()
        await { destination(activity) == R.id.homePage }
        click(activity, R.id.pageHomeHamburger)
        assertEquals(R.id.menuPage, destination(activity))
        car.unbond()
        // MainActivity's navigateToStartPage takes the app back to its start page.
        await { states.last() == ServiceState.UNPAIR && destination(activity) == R.id.homePage }
        assertEquals(app.getString(R.string.notification_idle_not_paired), notificationText())

        // DISBAND outranks UNPAIR: the pairing is cleared and the service ends
        click(activity, R.id.pageHomeHamburger)
        // The action icon opens a confirmation dialog. After the positive button, the test calls
        // BiometricAuthCallback.onAuthenticationSucceeded on the menu fragment itself.
        activity.findViewById<View>(R.id.pageMenuRemovePairing).findViewById<View>(R.id.viewListItemActionIcon).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val menu = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as MenuPage
        BiometricAuthCallback(menu).onAuthenticationSucceeded(authResult())
        ShadowLooper.idleMainLooper()
        // The last started-service intent is delivered with startId 2, and the service must end in
        // DISBAND with the bonded address cleared.
        serviceController.withIntent(shadowOf(app).allStartedServices.last()).startCommand(0, 2)
        await { states.last() == ServiceState.DISBAND && shadowOf(service).isStoppedBySelf }
        assertNull(App.prefs!!.bondedDevice)
        // With no pairing left, the menu button leads to the plus page.
        click(activity, R.id.pageMenuButton)
        assertEquals(R.id.plusPage, destination(activity))
    }

    @Test
    fun bondFailureShowsTheBondingIssueAndDisbands() {
        val activity = pair()
        // reason = 0 must end in DISBAND, show the bonding-issue dialog and clear the bonded
        // address.
        car.unbond(reason = 0)
        await { states.last() == ServiceState.DISBAND && shadowOf(service).isStoppedBySelf }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.error_bonding_issue), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(App.prefs!!.bondedDevice)
    }

    @Test
    fun notificationFollowsTheLinkInTheAppLanguage() {
        App.prefs!!.appLanguage = "pl"
        pair()
        // The app language is set to "pl" before pairing, so the notification reads the Polish
        // connected text, then disconnected, then searching after the reconnect timeout.
        assertEquals("Połączono", notificationText())
        car.disconnect()
        await { notificationText() == "Rozłączono" }
        await { states.last() == ServiceState.RECONNECT_TIMEOUT && notificationText() == "Wyszukiwanie pojazdu…" }
    }

    @Test
    fun crashHandlerLogsDisconnectsAndEndsTheProcess() {
        search()
        val handler = crashHandler as CrashHandler
        LogBuffer.queue.clear()
        // This security manager allows everything but turns System.exit into a SecurityException
        // carrying the status, so the handler's exit is caught instead of ending the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            // If the handler returns without exiting, exit is null and the assertion below fails.
            handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom")); null
        } catch (e: SecurityException) {
            e.message
        } finally {
            // It is removed in finally so exits behave normally after this test.
            System.setSecurityManager(null)
        }
        assertEquals("exit 1", exit)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The logged entry names the exception and contains this test class from its stack trace.
        assertTrue(LogBuffer.queue.any { it.startsWith("UncaughtException: java.lang.IllegalStateException: boom") && it.contains("CarLinkTest") })
    }
}
