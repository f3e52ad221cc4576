/*
 * Shared base for the page tests. It builds MainActivity through an ActivityController so that
 * autoConnectEnabled can be set between create and start. It also registers a real
 * BluetoothService for binding and can pair the simulated car central end to end. Helpers find and
 * click views while idling the main looper, read and press dialog buttons, post CanbusState values
 * into the view model, and build linked states and keys. While a test runs, uncaught exceptions on
 * other threads are collected. close() then tears down the activity and the services, restores the
 * handler and fails if any were collected.
 */
package com.brinovio.canblu.view.pages

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.bluetooth.jobs.encoding.CommandEncoder
import app.canbus.control.CanbusState
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.data.Keychain
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.bluetooth.data.KeychainState
import com.brinovio.canblu.bluetooth.data.KeychainType
import com.brinovio.canblu.bluetooth.service.BluetoothService
import com.brinovio.canblu.view.activities.main.MainActivity
import com.ets.qsafe.id.can.R
import org.junit.After
import org.junit.Assert.assertTrue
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

/** MainActivity as a user starts it, with the helpers the page tests share (real views, real dialogs). */
@RunWith(RobolectricTestRunner::class)
abstract class PageTestBase {
    /**
     * Set by start(). close() checks isInitialized because a test that never starts leaves it
     * unset.
     */
    lateinit var controller: ActivityController<MainActivity>
    val app get() = RuntimeEnvironment.getApplication()
    val activity: MainActivity get() = controller.get()
    val prefs get() = app.getSharedPreferences("com.brinovio.canblu", Context.MODE_PRIVATE)
    /** Exceptions of other threads; the app's crash handler would end the JVM. */
    val threadErrors = mutableListOf<Throwable>()
    /**
     * Every created service controller, so close() can destroy each one after the activity.
     */
    private val services = mutableListOf<ServiceController<BluetoothService>>()
    /**
     * Captured when the test instance is built, before start() installs the collecting handler, so
     * close() can put it back.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    /** [autoConnect] false: no automatic connection 3 s after the start (the car link is then given through [post]). */
    fun start(paired: Boolean = true, autoConnect: Boolean = true): MainActivity {
        // The pairing goes in before create because the start page depends on it. With paired
        // false, whatever the test stored stays as it is.
        if (paired) prefs.edit().putString("bluetooth_main_control", "AA:BB:CC:DD:EE:01").commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Set after create but before start, so the automatic connection that follows the start
        // sees the test's value.
        activity.autoConnectEnabled = autoConnect
        controller.start().postCreate(null).resume().visible()
        // Installed after the lifecycle calls, so errors on worker threads are recorded instead of
        // reaching the app's crash handler; close() asserts the list is empty.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(threadErrors) { threadErrors += e } }
        idle()
        return activity
    }

    /** The real BluetoothService, bound when the activity asks for it. */
    fun registerService(): BluetoothService {
        val service = Robolectric.buildService(BluetoothService::class.java).create().also { services += it }.get()
        // When the activity binds with an intent for BluetoothService, it receives this instance's
        // binder, so the activity and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, BluetoothService::class.java), ComponentName(app, BluetoothService::class.java), service.onBind(null)
        )
        return service
    }

    /** The car stand-in, once [pair] linked it; [waitFor] lets it answer. */
    var car: CarCentral? = null

    /** Pairing as a user does it: plus page, plus tapped, the service searches, the car connects, bonds and answers. */
    fun pair(): BluetoothService {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val service = registerService()
        start(paired = false)
        click(R.id.pagePlusPhonePlus)
        // The plus tap only records a start intent, so it is delivered to the last registered
        // service by hand to begin the search.
        services.last().withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        val server = { service.serviceManager.connectionManager.gattServerHelper.server }
        waitFor("searching") { service.serviceManager.stateLiveData.value == ServiceState.SEARCHING && server() != null }
        val car = CarCentral(service).also { car = it }
        car.connect()
        car.bond()
        car.enableNotifications()
        // Pairing counts as done only once navigation has reached the home page and the data
        // manager holds the car's answers.
        waitFor("the car's data") { destination() == R.id.homePage && service.serviceManager.dataManager.state.isReady() }
        return service
    }

    /** The service's parsed data, as the car link hands it to the app. */
    fun feed(service: BluetoothService, state: CanbusState) { service.serviceManager.dataLiveData.value = state; idle() }

    /** Waits until the car has received the command (a frame with a good CRC). */
    fun awaitSent(type: CommandType, value: Int) {
        val expected = CommandEncoder.encode(type, value)
        // Each request frame is compared as a byte list with CommandEncoder's frame for the same
        // type and value.
        waitFor("$type $value at the car") { car!!.requests.any { it.toList() == expected } }
    }

    @After
    fun close() {
        // Pause, stop and destroy follow the lifecycle order. Idling afterwards drains callbacks
        // posted during teardown before the collected errors are checked.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        services.forEach { it.destroy() }
        idle()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        synchronized(threadErrors) { assertTrue(threadErrors.toString(), threadErrors.isEmpty()) }
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Polls a condition that real threads settle, idling the main looper meanwhile (at most 10 s). */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Each round sleeps 20 ms, idles the main looper and pumps the car, if any, so its replies
        // arrive. After 10 s the assertion fails and names what was awaited.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
            car?.pump()
        }
    }

    fun nav(): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    fun destination() = nav().currentDestination!!.id

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> page(): T =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as T

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) { view<View>(id).performClick(); idle() }

    /** Taps the action icon of an info row. */
    fun clickAction(rowId: Int) { view<View>(rowId).findViewById<View>(R.id.viewListItemActionIcon).performClick(); idle() }

    fun subtitle(rowId: Int) = view<View>(rowId).findViewById<TextView>(R.id.viewListItemSubtitle).text.toString()

    fun s(res: Int, vararg args: Any) = activity.getString(res, *args)

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun message(d: Dialog = dialog()) = d.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Framework and AppCompat alert dialogs share no getButton type, so each is matched
     * separately; any other dialog fails the test.
     */
    fun button(d: Dialog, which: Int): Button = when (d) {
        is android.app.AlertDialog -> d.getButton(which)
        is androidx.appcompat.app.AlertDialog -> d.getButton(which)
        else -> throw AssertionError("not an alert dialog: $d")
    }

    fun press(which: Int, d: Dialog = dialog()) { button(d, which).performClick(); idle() }

    /** Feeds the link state to the pages as the activity does with the service's data. */
    fun post(state: CanbusState) { activity.viewModel.info.value = state; idle() }

    /**
     * A baseline link: connected, with one device that is also connected. Given keys are put into
     * keychains by their id, and block runs last, so it can override these defaults.
     */
    fun linked(vararg keys: Keychain, block: CanbusState.() -> Unit = {}) = CanbusState().apply {
        connected = true
        connectedDevices = listOf(1)
        devices = listOf(1)
        keys.forEach { keychains[it.id] = it }
        block()
    }

    fun key(id: Int, number: Int, type: KeychainType, state: KeychainState, mac: String) = Keychain().apply {
        this.id = id; deviceNumber = number; keychainType = type; keychainState = state; macAddress = mac
    }
}

/** The result the platform's prompt hands to the callback on success. */
fun authResult(): BiometricPrompt.AuthenticationResult =
    BiometricPrompt.AuthenticationResult::class.java
        .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
        .apply { isAccessible = true }
        .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL)

