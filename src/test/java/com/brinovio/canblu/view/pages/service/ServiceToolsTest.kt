package com.brinovio.canblu.view.pages.service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brinovio.canblu.bluetooth.service.BluetoothService
import org.robolectric.android.controller.ServiceController
import stubs.central.CarCentral
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.canbus.control.CanbusState
import app.page.service.CancelableDialog
import app.page.service.ScanDialog
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.activities.main.MainActivity
import com.brinovio.canblu.view.pages.PageTestBase
import com.ets.qsafe.id.can.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubs.server.ServerStandIn
import java.io.File
import java.time.Duration

/** Jobs 11 (taps on the info page), 12 (service page), 13 (service login) and the upload of 15, against the server stand-in. */
class ServiceToolsTest : PageTestBase() {

    private val server = ServerStandIn()
    @Before
    fun startServer() {
        System.setProperty("canblu.server", server.start())
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /** MainActivity on the home page; the car link is given through the view model, so no automatic connection. */
    private fun open(): MainActivity {
        prefs.edit().putString("bluetooth_main_control", "AA:BB:CC:DD:EE:01").commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        activity.enableNav = false
        controller.start().postCreate(null).resume().visible()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(threadErrors) { threadErrors += e } }
        idle()
        return activity
    }

    private fun openInfoPage() {
        open()
        post(linked())
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuDeviceInfo)
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    private fun tap(times: Int) {
        val row = view<View>(R.id.pageMainControlInfoCanbusProgramNumber)
        repeat(times) { row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)) }
        later(Duration.ofMillis(1100))
    }

    private fun later(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun mode() = page<ServicePage>().viewModelDelegate.serviceMode

    private fun loginTime() = App.languageStore!!.loginTime

    private fun openServicePage() {
        openInfoPage()
        App.languageStore!!.loginTime = System.currentTimeMillis().toString()
        tap(10)
        assertEquals(ServiceMenuMode.FULL, mode())
    }

    private fun offline() {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setDefaultNetworkActive(false)
        cm.setActiveNetworkInfo(null)
    }

    private fun loginDialog(): CancelableDialog = ShadowDialog.getLatestDialog() as CancelableDialog

    private fun logIn(user: String, password: String): CancelableDialog {
        val d = loginDialog()
        d.findViewById<EditText>(R.id.loginEditView).setText(user)
        d.findViewById<EditText>(R.id.passwordEditView).setText(password)
        d.findViewById<Button>(R.id.loginButton).performClick()
        return d
    }

    @Test
    fun tapsOnProgramNumberOpenServicePageByCount() {
        openInfoPage()
        tap(7) // neither 5 nor 10: nothing
        assertEquals(R.id.mainControlInfoPage, destination())
        tap(5)
        assertEquals(R.id.servicePage, destination())
        assertEquals(ServiceMenuMode.COMPACT, mode())
        assertEquals(View.GONE, view<View>(R.id.pageServiceMainFrame).visibility)
        click(R.id.pageServiceHamburger)
        assertEquals(R.id.mainControlInfoPage, destination())

        App.languageStore!!.loginTime = (System.currentTimeMillis() - 29 * 60 * 1000L).toString()
        tap(10)
        assertEquals(ServiceMenuMode.FULL, mode())
        assertEquals(View.VISIBLE, view<View>(R.id.pageServiceMainFrame).visibility)
        click(R.id.pageServiceHamburger)

        post(linked { connected = false })
        tap(1)
        assertEquals(s(R.string.page_menu_illegal_action_message_settings_page), message())
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    @Test
    fun fullModeLogsInAgainstServerAndLogoutResets() {
        openInfoPage()
        App.languageStore!!.loginTime = (System.currentTimeMillis() - 31 * 60 * 1000L).toString()
        tap(10)
        assertEquals(R.id.mainControlInfoPage, destination())
        val before = System.currentTimeMillis()
        val d = logIn("service", "canblu-2026")
        assertEquals(View.GONE, d.findViewById<View>(R.id.loginButton).visibility)
        waitFor("service page") { nav().currentDestination?.id == R.id.servicePage }
        assertEquals(ServiceMenuMode.FULL, mode())
        assertFalse(d.isShowing)
        assertEquals(listOf("authorization_01", "authorization_02", "upgradelog"), server.actions)
        assertEquals(listOf("service: login mobile app OK"), server.events)
        assertTrue(loginTime()!!.toLong() >= before)

        click(R.id.pageServiceLogout)
        assertEquals("0", loginTime())
        assertEquals(R.id.mainControlInfoPage, destination())
        tap(10)
        assertTrue(loginDialog().isShowing)
    }

    @Test
    fun loginErrorsKeepTheDialog() {
        openInfoPage()
        val stored = loginTime()
        tap(10)
        val d = logIn("service", "wrong")
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Login error: Wrong login or password", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.loginProgress).visibility)
        assertTrue(d.isShowing)
        assertEquals(stored, loginTime())

        ShadowToast.reset()
        logIn("nobody", "x")
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Login error: Unknown user nobody", ShadowToast.getTextOfLatestToast())

        offline()
        val requests = server.actions.size
        logIn("service", "canblu-2026")
        idle()
        assertEquals(s(R.string.page_service_info_no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(requests, server.actions.size)

        d.findViewById<Button>(R.id.loginCancelButton).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    @Test
    fun servicePageShowsStateAndCopyRows() {
        openServicePage()
        post(linked {
            programNumber = "12345"; flags = listOf(1, 0, 2); activeDevices = "3, 7"; hexDump = "01 A0 FF"
        })
        assertEquals("12345", subtitle(R.id.pageServiceCanbusProgramNumber))
        assertEquals("3, 7", subtitle(R.id.pageServiceFunctionProgramNumbersSet))
        click(R.id.pageServiceCANLINconnectionStatus)
        assertEquals(
            "CAN1 - ${s(R.string.page_service_can_connection_status_01)}\nCAN2 - ${s(R.string.page_service_can_connection_status_00)}" +
                "\nLIN1 - ${s(R.string.page_service_can_connection_status_10)}", message()
        )
        click(R.id.pageServiceMainFrame)
        assertEquals("01 A0 FF", message())
        post(linked { activeDevices = "" })
        assertEquals(s(R.string.page_service_function_program_numbers_set_empty), subtitle(R.id.pageServiceFunctionProgramNumbersSet))

        post(linked { connected = false })
        assertEquals("", subtitle(R.id.pageServiceCanbusProgramNumber))
        click(R.id.pageServiceMainFrame)
        assertEquals(s(R.string.page_menu_illegal_action_message_settings_page), message())
    }

    /** The real link: MainActivity, the plus page, the real BluetoothService and the car stand-in paired. */
    private fun pairWithCar(): CarCentral {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val serviceController = Robolectric.buildService(BluetoothService::class.java).create()
        service = serviceController
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, BluetoothService::class.java), ComponentName(app, BluetoothService::class.java), serviceController.get().onBind(null))
        val car = CarCentral(serviceController.get())
        start(paired = false)
        click(R.id.pagePlusPhonePlus)
        serviceController.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        awaitCar(car) { serviceController.get().serviceManager.connectionManager.gattServerHelper.server != null }
        car.connect()
        car.bond()
        car.enableNotifications()
        awaitCar(car) { nav().currentDestination?.id == R.id.homePage && activity.viewModel.info.value!!.programNumber != null }
        return car
    }

    private var service: ServiceController<BluetoothService>? = null

    @After
    fun stopService() { service?.destroy() }

    private fun awaitCar(car: CarCentral, condition: () -> Boolean) = waitFor("the car") { car.pump(); condition() }

    @Test
    fun servicePageCommandsReachTheCar() {
        val car = pairWithCar()
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuDeviceInfo)
        App.languageStore!!.loginTime = System.currentTimeMillis().toString()
        tap(10)
        assertEquals(ServiceMenuMode.FULL, mode())
        car.programNumber = 12345
        later(Duration.ofSeconds(5)) // the service timer asks for the service data
        awaitCar(car) { subtitle(R.id.pageServiceCanbusProgramNumber) == "12345" }

        clickAction(R.id.pageServiceCanbusProgramNumber)
        val ask = dialog()
        findEdit(ask).setText("54321")
        press(android.app.AlertDialog.BUTTON_POSITIVE, ask)
        awaitCar(car) { car.programNumber == 54321L }

        clickAction(R.id.pageServiceAutoScan)
        val scan = page<ServicePage>().autoScanDialog
        assertTrue(scan.isShowing)
        scan.findViewById<Button>(R.id.autoScanOKButton).performClick()
        idle()
        press(android.app.AlertDialog.BUTTON_POSITIVE)
        assertEquals(View.GONE, scan.findViewById<View>(R.id.autoScanOKButton).visibility)
        assertEquals(s(R.string.page_main_control_info_downloading_info) + "...", infoText(scan))
        awaitCar(car) { car.scanning }
        car.scanResults[1] = 23456
        car.scanResults[2] = 5000
        // the scan timer asks for the nine results every 6 s; the first answer after the start clears the old ones
        repeat(2) {
            val asked = car.requests.count { it.size == 18 }
            later(Duration.ofSeconds(6))
            awaitCar(car) { car.requests.count { it.size == 18 } > asked }
        }
        awaitCar(car) { later(Duration.ofMillis(20)); page<ServicePage>().scanPrograms.isNotEmpty() }
        later(Duration.ofMillis(100))
        assertEquals(listOf(ScanProgram(CommandData.SCAN_PROGRAM_2.value, 23456)), page<ServicePage>().scanPrograms)
        val row = scan.findViewById<RecyclerView>(R.id.autoScanRecycler).getChildAt(0)
        assertEquals("23456", row.findViewById<TextView>(R.id.itemScanProgramNumber).text.toString())
        assertEquals("2", row.findViewById<TextView>(R.id.itemScanProgramId).text.toString())
        row.findViewById<Button>(R.id.itemScanProgramNumberOKButton)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        later(Duration.ofSeconds(4)) // held 4 s: the program is chosen
        assertFalse(scan.isShowing)
        awaitCar(car) { car.programNumber == CommandData.SCAN_PROGRAM_2.value + 21734L }

        car.scanning = false
        click(R.id.pageServiceButton)
        awaitCar(car) { car.scanning }
        click(R.id.pageServiceHamburger)
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    @Test
    fun emptyScanShowsEmptyMessage() {
        openServicePage()
        clickAction(R.id.pageServiceAutoScan)
        post(linked { scanPrograms[CommandData.SCAN_PROGRAM_1.value] = -1 })
        assertEquals(s(R.string.page_service_autoscan_empty), infoText(page<ServicePage>().autoScanDialog))
    }

    private fun findEdit(d: android.app.Dialog): EditText =
        generateSequence(listOf(d.window!!.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<EditText>().first()

    private fun infoText(scan: ScanDialog) = scan.findViewById<TextView>(R.id.autoScanInfoView).text.toString()

    private fun reportProblem(subject: String) {
        open()
        post(linked())
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuAboutApp)
        click(R.id.pageAboutAppSendDataConsent)
        press(android.app.AlertDialog.BUTTON_POSITIVE)
        val report = dialog()
        report.findViewById<EditText>(R.id.diagnosticSubjectEditText).setText(subject)
        report.findViewById<EditText>(R.id.diagnosticDescriptionEditText).setText("no link after restart")
        press(android.app.AlertDialog.BUTTON_POSITIVE, report)
    }

    /** WorkManager with synchronous executors and an in-memory database that the test thread may use. */
    private fun initWorkManager() {
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    private fun uploads() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WorkSchedulerLogRequest").get()

    @Test
    fun diagnosticsUploadReachesServer() {
        initWorkManager()
        // Robolectric's default network is neither connected nor validated; here the phone is online
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        reportProblem("Key lost")
        waitFor("upload") { server.logUploads.isNotEmpty() }
        val sent = File(app.filesDir, "file0.log").readText()
        assertEquals(listOf(sent), server.logUploads)
        assertTrue(sent, sent.startsWith("Subject: Key lost\nDescription: no link after restart\n"))
        waitFor("work done") { uploads().single().state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun diagnosticsUploadWaitsForNetwork() {
        initWorkManager()
        offline()
        reportProblem("Offline")
        later(Duration.ofSeconds(10))
        assertEquals(WorkInfo.State.ENQUEUED, uploads().single().state)
        assertTrue(server.logUploads.isEmpty())
    }
}
