/*
 * Drives DfuActivity against a local ServerStandIn, whose address is put in the "upgrade.server"
 * system property before each test. The flow runs in a fixed order. First the login preferences
 * are stored. Then the select button logs in and fills an UpgradeDialog, its positive button
 * downloads the chosen file into app files, and the upload button starts DfuService, whose
 * progress DfuTarget reports back. waitFor spins the main looper until a condition holds, because
 * login and download finish asynchronously.
 */
package com.brinovio.canblu.dfu

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceManager
import app.dfu.DfuSettingsFragment
import app.upgrade.PositiveButtonListener
import app.upgrade.UpgradeDialog
import com.brinovio.canblu.view.activities.main.MainActivity
import com.ets.qsafe.id.can.R
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.dfu.DfuTarget
import stubs.server.ServerStandIn
import java.io.File
import java.time.Duration

/** Job 16: the firmware update screen, its settings, the server's firmware list, download and DFU upload. */
@RunWith(RobolectricTestRunner::class)
class DfuActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = ServerStandIn()
    /**
     * The handler in place before any activity, put back after each test because MainActivity
     * replaces it.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun startServer() {
        // start() returns the base address the app reads from this property.
        System.setProperty("upgrade.server", server.start())
    }

    @After
    fun stopServer() {
        server.shutdown()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler) // MainActivity installs the app's crash handler
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after five seconds. The condition is checked before each looper pass, so an
        // already-true condition returns at once.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun openDfu(password: String = "service-2026"): DfuActivity {
        // commit writes synchronously, so the activity sees both credentials when it is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("settings_user_name", "service").putString("settings_password", password).commit()
        return Robolectric.buildActivity(DfuActivity::class.java).setup().get()
    }

    /** Taps "select": logs in and waits for the list dialog to fill (or for the login to fail). */
    private fun selectFirmware(activity: DfuActivity, loaded: Boolean = true): UpgradeDialog {
        activity.findViewById<Button>(R.id.dfuSelectButton).performClick()
        // The click shows the UpgradeDialog right away; loaded chooses whether to wait for list
        // rows or for a login-error toast.
        val dialog = ShadowDialog.getLatestDialog() as UpgradeDialog
        if (loaded) waitFor("firmware list") { dialog.presenter.count > 0 }
        else waitFor("login error") { ShadowToast.getTextOfLatestToast() != null }
        return dialog
    }

    private fun download(activity: DfuActivity) {
        selectFirmware(activity).findViewById<Button>(R.id.upgradeDialogPositive).performClick()
        // filePath turns non-null once the download has been saved.
        waitFor("download") { activity.filePath != null }
    }

    @Test
    fun opensFromMainControlInfoAndStoresServerLogin() {
        // Stores the main-control address that the upload test later expects in the DfuService
        // intent.
        app.getSharedPreferences("com.brinovio.canblu", Context.MODE_PRIVATE)
            .edit().putString("bluetooth_main_control", "AA:BB:CC:DD:EE:01").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.navigate(R.id.mainControlInfoPage)
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.pageMainControlInfoBleDate).performClick()
        // Tapping the BLE date starts DfuActivity for a result with request code 1004.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(1004, started.requestCode)
        assertEquals(DfuActivity::class.java.name, started.intent.component!!.className)

        // The intent MainActivity sent is reused, so DfuActivity gets the same extras.
        val dfu = Robolectric.buildActivity(DfuActivity::class.java, started.intent).setup().get()
        dfu.findViewById<Button>(R.id.dfuSettingsButton).performClick()
        assertEquals(View.VISIBLE, dfu.findViewById<View>(R.id.dfuSettingsContainer).visibility)
        val settings = dfu.supportFragmentManager.findFragmentById(R.id.dfuSettingsContainer) as DfuSettingsFragment
        // Each preference is edited through its dialog: click it, take the newest DialogFragment,
        // type the value, press positive.
        for ((key, value) in listOf("settings_user_name" to "service", "settings_password" to "service-2026")) {
            settings.findPreference<EditTextPreference>(key)!!.performClick()
            ShadowLooper.idleMainLooper()
            val editor = settings.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            val window = editor.dialog as androidx.appcompat.app.AlertDialog
            window.findViewById<EditText>(android.R.id.edit)!!.setText(value)
            window.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        val stored = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("service", stored.getString("settings_user_name", null))
        assertEquals("service-2026", stored.getString("settings_password", null))
        assertEquals("service", settings.findPreference<EditTextPreference>("settings_user_name")!!.summary)
        // The password summary shows asterisks, not the text.
        assertEquals("************", settings.findPreference<EditTextPreference>("settings_password")!!.summary)
    }

    @Test
    fun logsInAndListsFirmwareWithFirstSelected() {
        val dialog = selectFirmware(openDfu())
        // The server sees two authorization steps and then the data request, in that order.
        assertEquals(listOf("authorization_01", "authorization_02", "getuserdatablu"), server.actions)
        // The expected list is the firmware folder's file names without extensions, sorted, and
        // the dialog must show them in that order.
        val files = File("stubs/server/firmware").listFiles()!!.map { it.nameWithoutExtension }.sorted()
        assertEquals(files, dialog.presenter.items.map { it.file })
        val first = dialog.presenter.items[0]
        val row = dialog.presenter.getView(0, null, dialog.findViewById<ListView>(R.id.upgradeDialogList))
        // A row reads hdw_opt_soft, then "ver." with the version, then the date.
        assertEquals("${first.hdw}_${first.opt}_${first.soft} ver.${first.version} ${first.date}",
            row.findViewById<TextView>(R.id.tvFileInfo).text.toString())
        // The positive button's listener exposes its builder, whose selection defaults to the
        // first item at index 0.
        val ok = shadowOf(dialog.findViewById<Button>(R.id.upgradeDialogPositive)).onClickListener as PositiveButtonListener
        assertEquals(first, ok.builder.selectedItem)
        assertEquals(0, ok.builder.selectedIndex)
    }

    @Test
    fun wrongPasswordShowsLoginErrorAndOkStartsNothing() {
        val activity = openDfu(password = "wrong")
        val dialog = selectFirmware(activity, loaded = false)
        // A wrong password stops after the two authorization steps, and no firmware list is
        // requested.
        assertEquals("Login error: Wrong login or password", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<Button>(R.id.upgradeDialogPositive).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // OK on the empty dialog closes it without downloading, so filePath stays null and upload
        // stays disabled.
        assertEquals(listOf("authorization_01", "authorization_02"), server.actions)
        assertNull(activity.filePath)
        assertFalse(activity.findViewById<Button>(R.id.dfuUploadButton).isEnabled)
    }

    @Test
    fun anHttpErrorStatusShowsLoginError() {
        // Appending a path the server does not serve makes it answer 404, which is shown as the
        // login error.
        System.setProperty("upgrade.server", System.getProperty("upgrade.server") + "missing/")
        selectFirmware(openDfu(), loaded = false)
        assertEquals("Login error: HTTP 404", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadsChosenFirmwareIntoAppFiles() {
        val activity = openDfu()
        download(activity)
        assertEquals("getupgradefileblu", server.actions.last())
        // The file that comes first by name is the one the dialog selects by default.
        val source = File("stubs/server/firmware").listFiles()!!.minByOrNull { it.name }!!
        val saved = File(activity.filePath!!)
        // The file is saved directly in filesDir with the same bytes as the source.
        assertEquals(app.filesDir, saved.parentFile)
        assertArrayEquals(source.readBytes(), saved.readBytes())
        assertEquals("${saved.name} (${source.length()} bytes)", activity.findViewById<TextView>(R.id.tvFileInfo).text.toString())
        // tvDate shows the part of the file name after its last underscore.
        assertEquals(source.nameWithoutExtension.substringAfterLast('_'), activity.findViewById<TextView>(R.id.tvDate).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.dfuUploadButton).isEnabled)
    }

    @Test
    fun uploadsToBondedMainControlWithProgressAbortAndFinish() {
        app.getSharedPreferences("com.brinovio.canblu", Context.MODE_PRIVATE)
            .edit().putString("bluetooth_main_control", "AA:BB:CC:DD:EE:01").commit()
        val activity = openDfu()
        download(activity)
        val upload = activity.findViewById<Button>(R.id.dfuUploadButton)
        val status = activity.findViewById<TextView>(R.id.dfuStatus)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // Checks that the DfuService intent carries the stored address, the file path and
        // TYPE_AUTO. DfuTarget then reports half the file as received, which the activity shows as
        // 50%, with upload disabled and the notification posted.
        fun start(): DfuTarget {
            upload.performClick()
            val service: Intent = shadowOf(app).nextStartedService
            assertEquals(DfuService::class.java.name, service.component!!.className)
            assertEquals("AA:BB:CC:DD:EE:01", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
            assertEquals(activity.filePath, service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH))
            assertEquals(DfuBaseService.TYPE_AUTO, service.getIntExtra(DfuBaseService.EXTRA_FILE_TYPE, -1))
            val target = DfuTarget(app, service)
            target.receive(File(activity.filePath!!).length() / 2)
            ShadowLooper.idleMainLooper()
            assertEquals("50%", status.text.toString())
            assertEquals(View.VISIBLE, status.visibility)
            assertFalse(upload.isEnabled)
            assertNotNull(notifications.getNotification(DfuBaseService.NOTIFICATION_ID))
            return target
        }

        start()
        activity.findViewById<Button>(R.id.dfuAbortButton).performClick()
        ShadowLooper.idleMainLooper()
        // idleFor runs delayed main-looper work. After the abort the toast shows, the notification
        // is gone, and upload is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(activity.getString(R.string.dfu_aborted), ShadowToast.getTextOfLatestToast())
        assertNull(notifications.getNotification(DfuBaseService.NOTIFICATION_ID))
        assertTrue(upload.isEnabled) // the file stays for another try
        assertEquals(View.INVISIBLE, status.visibility)

        // The second run completes. Afterwards the file path is cleared, upload is disabled and
        // the file info is blank.
        start().complete()
        ShadowLooper.idleMainLooper()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Firmware updated", ShadowToast.getTextOfLatestToast())
        assertNull(notifications.getNotification(DfuBaseService.NOTIFICATION_ID))
        assertNull(activity.filePath)
        assertFalse(upload.isEnabled)
        assertEquals("", activity.findViewById<TextView>(R.id.tvFileInfo).text.toString())
    }
}
