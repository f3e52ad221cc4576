/*
 * Drives the app under Robolectric through the device-info page into the service page and its
 * login dialog, and through the about page into the diagnostics report, then checks navigation,
 * dialogs, toasts, the stored login time and what reached the server object or the car central.
 * Before each test the server is started and its base address is written to the "upgrade.server"
 * system property, which the app reads. After each test the server is shut down and WorkManager's
 * static singletons are cleared. The helpers build on one another: openInfoPage starts the app
 * unconnected and walks the menu, tap sends touch pairs and then lets 1.1 s of main-looper time
 * pass, and openServicePage adds a fresh login time and ten taps. State shared across steps lives
 * in App.prefs (the login time) and in Robolectric's global dialog and toast records.
 */
package com.brinovio.canblu.view.pages.service

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import app.bluetooth.commands.ActionSink
import app.gesture.LogBuffer
import org.robolectric.util.ReflectionHelpers
import app.canbus.control.CanbusState
import app.page.service.CancelableDialog
import app.page.service.ScanDialog
import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.pages.PageTestBase
import com.ets.qsafe.id.can.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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

    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own server
     * and its own recorded actions, events and uploads.
     */
    private val server = ServerStandIn()
    @Before
    fun startServer() {
        // This runs before every test and overwrites the property, which undoes the "missing/"
        // suffix that loginErrorsKeepTheDialog appends.
        System.setProperty("upgrade.server", server.start())
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /**
     * Leaves the app on the info page with a linked state posted and no automatic connection, and
     * asserts the destination so that later failures are not caused by navigation.
     */
    private fun openInfoPage() {
        start(autoConnect = false)
        post(linked())
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuDeviceInfo)
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    private fun tap(times: Int) {
        val row = view<View>(R.id.pageMainControlInfoCanbusProgramNumber)
        repeat(times) {
            // Each tap is a down/up pair at (0, 0) with zero times; the row reacts to touch
            // events, not to performClick.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        }
        // Tapping ends when 1.1 s of virtual looper time passes, and only then does the page act
        // on the count: here 5 taps open COMPACT, 10 open FULL or the login dialog, and 7 do
        // nothing.
        later(Duration.ofMillis(1100))
    }

    /**
     * Runs the main-looper tasks that fall due within the given virtual time, without real
     * waiting.
     */
    private fun later(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun mode() = page<ServicePage>().args.serviceMode

    /**
     * The login time is kept as a string of epoch milliseconds; logout stores "0".
     */
    private fun loginTime() = App.prefs!!.loginTime

    private fun openServicePage() {
        openInfoPage()
        // A login time of now makes the ten taps open FULL directly instead of showing the login
        // dialog.
        App.prefs!!.loginTime = System.currentTimeMillis().toString()
        tap(10)
        assertEquals(ServiceMenuMode.FULL, mode())
    }

    private fun offline() {
        // Marks the default network inactive and removes the active network info, so the app finds
        // no connection.
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setDefaultNetworkActive(false)
        cm.setActiveNetworkInfo(null)
    }

    /**
     * Takes the newest dialog Robolectric recorded; the cast fails if that dialog is not the login
     * dialog.
     */
    private fun loginDialog(): CancelableDialog = ShadowDialog.getLatestDialog() as CancelableDialog

    private fun logIn(user: String, password: String): CancelableDialog {
        val d = loginDialog()
        d.findViewById<EditText>(R.id.loginEditView).setText(user)
        d.findViewById<EditText>(R.id.passwordEditView).setText(password)
        // The login runs asynchronously, so callers poll its outcome with waitFor or idle.
        d.findViewById<Button>(R.id.loginButton).performClick()
        return d
    }

    @Test
    fun tapsOnProgramNumberOpenServicePageByCount() {
        openInfoPage()
        tap(7) // neither 5 nor 10: nothing
        assertEquals(R.id.mainControlInfoPage, destination())
        // Five taps open the service page in COMPACT mode, which hides the main frame.
        tap(5)
        assertEquals(R.id.servicePage, destination())
        assertEquals(ServiceMenuMode.COMPACT, mode())
        assertEquals(View.GONE, view<View>(R.id.pageServiceMainFrame).visibility)
        click(R.id.pageServiceHamburger)
        assertEquals(R.id.mainControlInfoPage, destination())

        // A login time 29 minutes old (1,740,000 ms before now) still counts, so ten taps go
        // straight to FULL with no dialog.
        App.prefs!!.loginTime = (System.currentTimeMillis() - 29 * 60 * 1000L).toString()
        tap(10)
        assertEquals(ServiceMenuMode.FULL, mode())
        assertEquals(View.VISIBLE, view<View>(R.id.pageServiceMainFrame).visibility)
        click(R.id.pageServiceHamburger)

        // With the link down, even a single tap is refused with the illegal-action message.
        post(linked { connected = false })
        val shown = ShadowDialog.getShownDialogs().size
        tap(1)
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size) // one dialog for the press and release
        assertEquals(s(R.string.page_menu_illegal_action_message_settings_page), message())
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    @Test
    fun fullModeLogsInAgainstServerAndLogoutResets() {
        openInfoPage()
        // A login time 31 minutes old (1,860,000 ms) no longer counts: ten taps keep the info page
        // and show the login dialog.
        App.prefs!!.loginTime = (System.currentTimeMillis() - 31 * 60 * 1000L).toString()
        tap(10)
        assertEquals(R.id.mainControlInfoPage, destination())
        val before = System.currentTimeMillis()
        val d = logIn("service", "service-2026")
        // The login button is hidden while the request is running.
        assertEquals(View.GONE, d.findViewById<View>(R.id.loginButton).visibility)
        waitFor("service page") { nav().currentDestination?.id == R.id.servicePage }
        assertEquals(ServiceMenuMode.FULL, mode())
        assertFalse(d.isShowing)
        // The server must see exactly these three actions, in this order, and one login event.
        assertEquals(listOf("authorization_01", "authorization_02", "upgradelog"), server.actions)
        assertEquals(listOf("service: login mobile app OK"), server.events)
        assertTrue(loginTime()!!.toLong() >= before)

        // The page is kept so that its timer can be read after navigation has left it.
        val servicePage = page<ServicePage>()
        click(R.id.pageServiceLogout)
        // Logout stores "0", so the ten taps below ask for a login again.
        assertEquals("0", loginTime())
        assertEquals(R.id.mainControlInfoPage, destination())
        later(Duration.ofSeconds(5)) // the page left: its service timer no longer fires
        assertEquals(0, servicePage.serviceTimer.counter)
        tap(10)
        assertTrue(loginDialog().isShowing)
    }

    @Test
    fun loginErrorsKeepTheDialog() {
        openInfoPage()
        // A failed login must leave the stored login time unchanged.
        val stored = loginTime()
        tap(10)
        val d = logIn("service", "wrong")
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        // The toast starts with "Login error: " and carries the server's message.
        assertEquals("Login error: Wrong login or password", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.loginProgress).visibility)
        assertTrue(d.isShowing)
        assertEquals(stored, loginTime())

        ShadowToast.reset()
        logIn("nobody", "x")
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Login error: Unknown user nobody", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // The changed address applies to the next login, as the expected HTTP 404 shows.
        System.setProperty("upgrade.server", System.getProperty("upgrade.server") + "missing/")
        logIn("service", "service-2026")
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Login error: HTTP 404", ShadowToast.getTextOfLatestToast())

        offline()
        // The request count taken here proves that the offline login sent nothing to the server.
        val requests = server.actions.size
        logIn("service", "service-2026")
        idle()
        assertEquals(s(R.string.page_service_info_no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(requests, server.actions.size)

        // Cancel closes the dialog and keeps the info page.
        d.findViewById<Button>(R.id.loginCancelButton).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    @Test
    fun servicePageShowsStateAndCopyRows() {
        openServicePage()
        // Each CAN/LIN flag selects a status string: 1 gives status_01 (CAN1), 0 gives status_00
        // (CAN2) and 2 gives status_10 (LIN1), as asserted below.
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
        // In the connected state, the main frame shows the hex dump as a message.
        click(R.id.pageServiceMainFrame)
        assertEquals("01 A0 FF", message())
        post(linked { activeDevices = "" })
        assertEquals(s(R.string.page_service_function_program_numbers_set_empty), subtitle(R.id.pageServiceFunctionProgramNumbersSet))

        // Once disconnected, the program number subtitle is cleared and the main frame refuses
        // with the illegal-action message.
        post(linked { connected = false })
        assertEquals("", subtitle(R.id.pageServiceCanbusProgramNumber))
        click(R.id.pageServiceMainFrame)
        assertEquals(s(R.string.page_menu_illegal_action_message_settings_page), message())
    }

    @Test
    fun servicePageCommandsReachTheCar() {
        pair()
        val car = car!!
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuDeviceInfo)
        // A fresh login time makes the ten taps open FULL with no dialog.
        App.prefs!!.loginTime = System.currentTimeMillis().toString()
        tap(10)
        assertEquals(ServiceMenuMode.FULL, mode())
        car.programNumber = 12345
        later(Duration.ofSeconds(5)) // the service timer asks for the service data
        waitFor("the car") { subtitle(R.id.pageServiceCanbusProgramNumber) == "12345" }

        // This dialog's edit field has no known id, so findEdit searches the view tree for it.
        clickAction(R.id.pageServiceCanbusProgramNumber)
        val ask = dialog()
        findEdit(ask).setText("54321")
        press(android.app.AlertDialog.BUTTON_POSITIVE, ask)
        // The new number reaches the car through its program() handling.
        waitFor("the car") { car.programNumber == 54321L }

        clickAction(R.id.pageServiceAutoScan)
        val scan = page<ServicePage>().autoScanDialog
        assertTrue(scan.isShowing)
        // OK asks for confirmation; the positive button starts the scan and hides OK.
        scan.findViewById<Button>(R.id.autoScanOKButton).performClick()
        idle()
        press(android.app.AlertDialog.BUTTON_POSITIVE)
        assertEquals(View.GONE, scan.findViewById<View>(R.id.autoScanOKButton).visibility)
        assertEquals(s(R.string.page_main_control_info_downloading_info) + "...", infoText(scan))
        waitFor("the car") { car.scanning }
        // Indices 1 and 2 are the results for SCAN_PROGRAM_2 and SCAN_PROGRAM_3.
        car.scanResults[1] = 23456
        car.scanResults[2] = 5000
        // the scan timer asks for the nine results every 6 s; the first answer after the start clears the old ones
        repeat(2) {
            // A request of 18 bytes is the nine scan ids at 2 bytes each, so counting such
            // requests counts the timer's asks.
            val asked = car.requests.count { it.size == 18 }
            later(Duration.ofSeconds(6))
            waitFor("the car") { car.requests.count { it.size == 18 } > asked }
        }
        // Each poll advances 20 ms of looper time so that the parsed answers reach the page.
        waitFor("the car") { later(Duration.ofMillis(20)); page<ServicePage>().scanPrograms.isNotEmpty() }
        later(Duration.ofMillis(100))
        assertEquals(listOf(ScanProgram(CommandData.SCAN_PROGRAM_2.value, 23456)), page<ServicePage>().scanPrograms)
        // The first row of the recycler shows the number and the scan id "2".
        val row = scan.findViewById<RecyclerView>(R.id.autoScanRecycler).getChildAt(0)
        assertEquals("23456", row.findViewById<TextView>(R.id.itemScanProgramNumber).text.toString())
        assertEquals("2", row.findViewById<TextView>(R.id.itemScanProgramId).text.toString())
        row.findViewById<Button>(R.id.itemScanProgramNumberOKButton)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        later(Duration.ofSeconds(4)) // held 4 s: the program is chosen
        assertFalse(scan.isShowing)
        waitFor("the car") { car.programNumber == CommandData.SCAN_PROGRAM_2.value + 21734L }

        // Scanning is reset so that the next wait proves the service button starts a new scan.
        car.scanning = false
        click(R.id.pageServiceButton)
        waitFor("the car") { car.scanning }
        click(R.id.pageServiceHamburger)
        assertEquals(R.id.mainControlInfoPage, destination())
    }

    @Test
    fun emptyScanShowsEmptyMessage() {
        openServicePage()
        clickAction(R.id.pageServiceAutoScan)
        // A result of -1 for the first scan slot makes the dialog show the empty-scan message.
        post(linked { scanPrograms[CommandData.SCAN_PROGRAM_1.value] = -1 })
        assertEquals(s(R.string.page_service_autoscan_empty), infoText(page<ServicePage>().autoScanDialog))
    }

    /**
     * Walks the dialog's view tree level by level from the decor view; generateSequence stops when
     * takeIf finds a level with no children, and first() throws if no EditText exists.
     */
    private fun findEdit(d: android.app.Dialog): EditText =
        generateSequence(listOf(d.window!!.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<EditText>().first()

    private fun infoText(scan: ScanDialog) = scan.findViewById<TextView>(R.id.autoScanInfoView).text.toString()

    /**
     * Each repetition accepts the consent message, fills in the report and confirms it; times = 2
     * lets a test check that a second report queues no second upload.
     */
    private fun reportProblem(subject: String, times: Int = 1) {
        start(autoConnect = false)
        post(linked())
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuAboutApp)
        repeat(times) {
            click(R.id.pageAboutAppSendDataConsent)
            assertEquals(s(R.string.page_about_app_technical_problem_message), message())
            press(android.app.AlertDialog.BUTTON_POSITIVE)
            val report = dialog()
            report.findViewById<EditText>(R.id.diagnosticSubjectEditText).setText(subject)
            report.findViewById<EditText>(R.id.diagnosticDescriptionEditText).setText("no link after restart")
            press(android.app.AlertDialog.BUTTON_POSITIVE, report)
        }
    }

    /** The app starts WorkManager itself; each test's application gets its own. */
    @After
    fun forgetWorkManager() {
        // Both statics are reset so that neither singleton carries over into the next test's
        // application.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        ReflectionHelpers.setStaticField(Trackers::class.java, "sInstance", null)
    }

    /**
     * Looks up the unique work under this name; get() blocks until the list is ready.
     */
    private fun uploads() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WorkSchedulerLogRequest").get()

    @Test
    fun diagnosticsUploadReachesServer() {
        // Robolectric's default network is neither connected nor validated; here the phone is online
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A connected Wi-Fi network and a VALIDATED capability make the phone count as online.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        reportProblem("Key lost")
        waitFor("upload") { server.logUploads.isNotEmpty() }
        // The uploaded body must equal the whole of file0.log, which starts with the subject and
        // description lines.
        val sent = File(app.filesDir, "file0.log").readText()
        assertEquals(listOf(sent), server.logUploads)
        assertTrue(sent, sent.startsWith("Subject: Key lost\nDescription: no link after restart\n"))
        // The one unique upload job must end as SUCCEEDED.
        waitFor("work done") { uploads().single().state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun diagnosticsWaitForNetworkQueuedOnceWithTheNewestLog() {
        offline()
        // The queue is cleared so that the log holds only these 1010 lines and whatever the app
        // logs itself.
        LogBuffer.queue.clear()
        repeat(1010) { ActionSink.AnalyticsLog.log("line $it") }
        reportProblem("Offline", times = 2)
        val lines = File(app.filesDir, "file0.log").readLines()
        assertEquals(listOf("Subject: Offline", "Description: no link after restart"), lines.take(2))
        // the buffer was full: the oldest line made room for the start's
        assertFalse("line 0" in lines)
        assertTrue(lines.containsAll(listOf("line 1009", "Automatic connection requested")))
        // Ten seconds pass with no network, and the job stays queued and sends nothing.
        later(Duration.ofSeconds(10))
        // the second report queues no second upload
        assertEquals(WorkInfo.State.ENQUEUED, uploads().single().state)
        assertTrue(server.logUploads.isEmpty())
    }
}
