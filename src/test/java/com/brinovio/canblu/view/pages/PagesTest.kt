/*
 * Covers the home ring, the key page, settings, service mode and the main control info rows. Most
 * tests post hand-built CanbusState values carrying keys made by key(). The settings and key
 * removal tests instead pair the simulated car and wait for encoded command frames to reach it. A
 * key's name comes from the keychain preferences under its MAC when one is stored. Otherwise it is
 * the device number, with a platform suffix for phones.
 */
package com.brinovio.canblu.view.pages

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.canbus.control.CanbusState
import app.canbus.control.MainControl
import app.core.main.ui.pages.menu.BiometricAuthCallback
import app.bluetooth.jobs.encoding.CommandEncoder
import app.keychain.ui.BiometricCallback
import app.keychain.ui.KeychainPageArgs
import app.ui.keychain.listeners.KeychainView
import com.brinovio.canblu.bluetooth.communication.commands.CommandData.ID_1
import com.brinovio.canblu.bluetooth.communication.commands.CommandData.ID_2
import com.brinovio.canblu.bluetooth.communication.commands.CommandData.ID_3
import com.brinovio.canblu.bluetooth.communication.commands.CommandData.ID_4
import com.brinovio.canblu.bluetooth.communication.commands.CommandType
import com.brinovio.canblu.bluetooth.communication.commands.ProgramNumber
import com.brinovio.canblu.bluetooth.data.KeychainState
import com.brinovio.canblu.bluetooth.data.KeychainType
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.components.circular_view.CircularKeychainView
import com.brinovio.canblu.view.pages.fobs.KeychainPage
import com.ets.qsafe.id.can.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Home, key page, settings, service mode and main control info rows (jobs 1, 2, 4, 5, 6 of the pages issue). */
class PagesTest : PageTestBase() {

    /**
     * A getter, so the ring is looked up again after each navigation.
     */
    private val ring get() = view<CircularKeychainView>(R.id.pageHomeKeychains)
    /**
     * The ring's first two children are not keys, so key views start at index 2.
     */
    private fun keyViews() = (2 until ring.childCount).map { ring.getChildAt(it) as KeychainView }
    private fun keyView(name: String) = keyViews().first { it.findViewById<TextView>(R.id.viewKeychainName).text == name }

    /**
     * A connected fob carrying the power, battery and program details that the key page shows.
     * ID_1 to ID_4 supply the ids under which keys sit in keychains.
     */
    private val fob = key(ID_1.value, 1, KeychainType.KEYCHAIN, KeychainState.CONNECTED, "11:22:33:44:55:01").apply {
        pwr = -70; vbat = 3.0f; programDate = "2024-01-01"; programVersion = "3"
    }
    private val phone = key(ID_2.value, 2, KeychainType.SMARTPHONE, KeychainState.DISCONNECTED, "11:22:33:44:55:02")
    private val busy = key(ID_3.value, 3, KeychainType.KEYCHAIN, KeychainState.IN_PROGRESS, "11:22:33:44:55:03")

    @Test
    fun homeShowsKnownKeysBannerAndOpensMenusAndKeys() {
        start()
        App.prefs!!.keychainPrefs.edit().putString(fob.macAddress, "Anna").commit()
        // Only the fob has a stored name. The phone shows its number with its platform, and the
        // in-progress key shows its number alone.
        post(linked(fob, phone, busy))
        // the five seeded keys in the UNKNOWN state stay off the ring
        assertEquals(listOf("Anna", "2(Android)", "3"), keyViews().map { it.findViewById<TextView>(R.id.viewKeychainName).text.toString() })
        val banner = view<TextView>(R.id.pageHomeServiceModeOn)
        assertEquals(View.GONE, banner.visibility)
        post(linked(fob, phone, busy) { serviceMode = true })
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(banner.text.startsWith(s(R.string.page_home_service_mode)))

        // a key still being programmed does not open; an available one opens its page
        keyView("3").findViewById<View>(R.id.viewKeychainImage).performClick(); idle()
        assertEquals(R.id.homePage, destination())
        keyView("Anna").findViewById<View>(R.id.viewKeychainImage).performClick(); idle()
        assertEquals(R.id.keychainPage, destination())
        assertEquals(fob.macAddress, page<KeychainPage>().keychain.macAddress)
        // its arguments survive the parcel that the system keeps them in
        val keychain = KeychainPageArgs.fromBundle(page<KeychainPage>().requireArguments()).keychain
        // setDataPosition(0) rewinds the parcel so readBundle starts at the written data. The
        // restored keychain is compared through its string form together with its state.
        val parcel = Parcel.obtain().apply { writeBundle(page<KeychainPage>().requireArguments()); setDataPosition(0) }
        val restored = KeychainPageArgs.fromBundle(parcel.readBundle(javaClass.classLoader)!!).keychain
        assertEquals("$keychain ${keychain.keychainState}", "$restored ${restored.keychainState}")
    }

    @Test
    fun keyPageDetailsRenameOutOfRangeAndPower() {
        start()
        post(linked(fob, phone))
        keyView("1").findViewById<View>(R.id.viewKeychainImage).performClick(); idle()
        assertEquals("1", subtitle(R.id.pageKeychainDeviceName))
        assertEquals(s(R.string.page_keychain_keychain_in_range), subtitle(R.id.pageKeychainConnectionStatus))
        assertEquals("-70 dBm", subtitle(R.id.pageKeychainPwr))
        // The battery value 3.0f is shown with two decimals and a comma.
        assertEquals("3,00 V", subtitle(R.id.pageKeychainVbat))

        // rename: at most 8 characters, stored under the MAC, shown at once
        clickAction(R.id.pageKeychainDeviceName)
        val d = dialog()
        // The rename field is found by walking the decor view for its first EditText. The
        // 12-character input is cut to its first 8, giving "Garage k".
        findEdit(d.window!!.decorView)!!.setText("Garage key 1")
        press(BUTTON_POSITIVE, d)
        assertEquals("Garage k", App.prefs!!.getKeychainString(fob.macAddress))
        assertEquals("Garage k", subtitle(R.id.pageKeychainDeviceName))

        // out of range: only the message
        post(linked(fob, phone) { connectedDevices = listOf() })
        clickAction(R.id.pageKeychainRemoveDevice)
        assertEquals(s(R.string.error_device_not_in_range), message())

        // power page
        click(R.id.pageKeychainPwr)
        assertEquals(R.id.keychainPwrPage, destination())
    }

    @Test
    fun iphoneKeyRemovalIsTitledAsASmartphone() {
        start()
        val iphone = key(ID_4.value, 4, KeychainType.SMARTPHONE_IOS, KeychainState.CONNECTED, "11:22:33:44:55:04")
        post(linked(fob, iphone))
        keyView("4(iOS)").findViewById<View>(R.id.viewKeychainImage).performClick(); idle()
        clickAction(R.id.pageKeychainRemoveDevice)
        assertEquals(s(R.string.page_keychain_remove_smartphone), message())
        press(BUTTON_POSITIVE)
        // Confirming and then passing the credential starts the removal. Its progress dialog takes
        // the smartphone title for an iOS key as well.
        BiometricCallback(page()).onAuthenticationSucceeded(authResult()); idle()
        assertEquals(s(R.string.page_keychain_remove_smartphone),
            activity.progressDialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    private fun findEdit(v: View): EditText? = v as? EditText
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }

    @Test
    fun settingsSendOnlyWhileTheLinkIsReady() {
        val service = pair()
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuSettings)
        BiometricAuthCallback(page()).onAuthenticationSucceeded(authResult()); idle()
        assertEquals(R.id.settingsPage, destination())

        // While the link is scanning, programming is refused as out of range. A plain linked state
        // lets the page confirm and send.
        feed(service, linked { scanning = true })
        clickAction(R.id.pageSettingsKeychainProgramming)
        assertEquals(s(R.string.error_device_not_in_range), message())

        feed(service, linked())
        clickAction(R.id.pageSettingsKeychainProgramming)
        assertEquals(s(R.string.page_settings_keychain_programming_info), message())
        press(BUTTON_POSITIVE)
        // Each confirmation sends PROGRAM_REMOTE_DEVICE_NUMBER with a ProgramNumber value, which
        // is awaited as an encoded frame at the car.
        awaitSent(CommandType.PROGRAM_REMOTE_DEVICE_NUMBER, ProgramNumber.PROGRAM_REMOTE.getValue())
        clickAction(R.id.pageSettingsPinProgramming)
        assertEquals(s(R.string.page_settings_pin_programming_info), message())
        press(BUTTON_POSITIVE)
        awaitSent(CommandType.PROGRAM_REMOTE_DEVICE_NUMBER, ProgramNumber.REMOVE_PINCODE.getValue())
        clickAction(R.id.pageSettingsReconnect)
        // Reconnect is checked through the service state reaching RECONNECT rather than through a
        // frame at the car.
        waitFor("reconnect") { service.serviceManager.stateLiveData.value == ServiceState.RECONNECT }
    }

    @Test
    fun linkedCarGetsTheKeyRemovalAndAnswersServiceMode() {
        pair()
        val car = car!!
        // The car's keys arrive over the link on other threads, so the ring is polled until it
        // holds as many key views as the car has keys.
        waitFor("the car's keys on the ring") { keyViews().size == car.keys.size }
        // remove key 1: confirmation, device lock (the platform's prompt answers the callback), removal command
        keyViews().first { it.keychain!!.deviceNumber == 1 }.findViewById<View>(R.id.viewKeychainImage).performClick(); idle()
        assertEquals(R.id.keychainPage, destination())
        clickAction(R.id.pageKeychainRemoveDevice)
        assertEquals(s(R.string.page_keychain_remove_keychain), message())
        press(BUTTON_POSITIVE)
        BiometricCallback(page()).onAuthenticationSucceeded(authResult()); idle()
        assertEquals(R.id.homePage, destination())
        val removal = CommandEncoder.encode(CommandType.REMOVE_DEVICE_FROM_CENTRAL, 1)
        // Passes only once the car has both received REMOVE_DEVICE_FROM_CENTRAL for device 1 and
        // dropped key 1.
        waitFor("the removal at the car") { car.requests.any { it.toList() == removal } && !car.keys.containsKey(1) }

        // service mode: the car confirms in time
        activity.setServiceMode(true); idle()
        assertNotNull(activity.serviceModeDialog)
        // The dialog closes when the car confirms, and the toast then reports success.
        waitFor("the car's confirmation") { activity.serviceModeDialog == null }
        assertTrue(car.serviceMode)
        assertEquals(s(R.string.info_service_mode_on_request_succeded), ShadowToast.getTextOfLatestToast())
        // the car does not answer: the wait ends with the timeout message
        this.car = null
        activity.setServiceMode(false); idle()
        ShadowLooper.idleMainLooper(activity.responseTimeoutMillis + 100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(activity.serviceModeDialog)
        assertEquals(s(R.string.error_device_not_in_range), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainControlInfoRowsFollowTheBlankRules() {
        start()
        post(linked())
        click(R.id.pageHomeHamburger)
        click(R.id.pageMenuDeviceInfo)
        assertEquals(R.id.mainControlInfoPage, destination())
        val downloading = s(R.string.page_main_control_info_downloading_info)
        val rows = listOf(R.id.pageMainControlInfoPin, R.id.pageMainControlInfoCanbusProgramNumber, R.id.pageMainControlInfoCanbusProgramType,
            R.id.pageMainControlInfoCanbusCpu, R.id.pageMainControlInfoBleDate, R.id.pageMainControlInfoCanbusProgramDate)
        // connected, nothing read yet: downloading
        assertEquals(rows.map { downloading }, rows.map { subtitle(it) })

        post(linked(fob, phone) {
            pin = true; programNumber = "0042"; bleProgramType = "CAN"; cpu = "A1B2"; programDate = "2024-02-02"; programVersion = "7"
            mainControl = MainControl().apply { programDate = "2024-03-03"; programVersion = "9" }
        })
        // Date rows join date and version with a space. The BLE date row takes mainControl's
        // values, while the program date row takes the state's own.
        assertEquals(listOf(s(R.string.page_main_control_info_pincode_in_memory), "0042", "CAN", "A1B2", "2024-03-03 9", "2024-02-02 7"), rows.map { subtitle(it) })
        // The counts come from key types: the fob gives one key and the Android phone gives one
        // smartphone.
        assertEquals(s(R.string.page_main_control_info_fobs_amout, 1), subtitle(R.id.pageMainControlInfoFobs))
        assertEquals(s(R.string.page_main_control_info_phones_amout, 1), subtitle(R.id.pageMainControlInfoSmartphones))

        // link down: unknown values and the counts go blank, a known pin stays
        post(CanbusState().apply { pin = false; devices = listOf(1) })
        assertEquals(listOf(s(R.string.page_main_control_info_pincode_not_available), "", "", "", "", ""), rows.map { subtitle(it) })
        assertEquals("", subtitle(R.id.pageMainControlInfoFobs) + subtitle(R.id.pageMainControlInfoSmartphones))
    }
}
