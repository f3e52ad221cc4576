/*
 * Tests the menu page by reaching it as a user would. The keychain car view leads to the compact
 * menu and the home hamburger to the full one. CanbusState values are posted into the activity's
 * view model to stand in for the link. The tests check which rows show and what their subtitles
 * say, the refusal dialogs while disconnected, the credential gate before settings and pair
 * removal, the advertising power dialog, and the boot switch. Dialog buttons are pressed directly,
 * and the biometric callbacks are called directly rather than through the platform prompt.
 */
package com.brinovio.canblu.view.pages

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricPrompt
import app.canbus.control.CanbusState
import app.core.main.ui.pages.menu.BiometricAuthCallback
import app.util.hex.HexUtils
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.pages.menu.MenuPage
import com.ets.qsafe.id.can.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Menu page (job 3) and its visibility rules, opened from the home page as a user opens it. */
class MenuPageTest : PageTestBase() {

    /**
     * Only the row's own visibility is checked, not its parents'.
     */
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE

    private fun openFullMenu() { click(R.id.pageHomeHamburger); assertEquals(R.id.menuPage, destination()) }

    @Test
    fun compactAndFullRowsAndRefusalsWhileDisconnected() {
        start()
        click(R.id.viewCircularKeychainCar)
        assertEquals(R.id.menuPage, destination())
        // The compact menu, opened from the car view, hides the language, about and pair removal
        // rows.
        assertFalse(visible(R.id.pageMenuLanguage) || visible(R.id.pageMenuAboutApp) || visible(R.id.pageMenuRemovePairing))
        assertEquals(s(R.string.page_menu_device_not_connected), subtitle(R.id.pageMenuDeviceInfo))

        // While disconnected, device info and settings only open an explanatory dialog, and the
        // destination stays on the menu.
        click(R.id.pageMenuDeviceInfo)
        assertEquals(s(R.string.page_menu_illegal_action_message_info_page), message())
        click(R.id.pageMenuSettings)
        assertEquals(s(R.string.page_menu_illegal_action_message_settings_page), message())
        assertEquals(R.id.menuPage, destination())

        activity.onBackPressed(); idle()
        openFullMenu()
        assertTrue(visible(R.id.pageMenuLanguage) && visible(R.id.pageMenuAboutApp) && visible(R.id.pageMenuRemovePairing))
        // connected: no pair removal; device count and "downloading" service mode subtitles
        post(linked { devices = listOf(1, 2) })
        assertFalse(visible(R.id.pageMenuRemovePairing))
        assertEquals(s(R.string.page_menu_device_info_subtitle, 1), subtitle(R.id.pageMenuDeviceInfo)) // connected ones
        assertEquals(s(R.string.page_main_control_info_downloading_info), subtitle(R.id.pageMenuSettings))
        // With no connected devices, device info falls back to the downloading text, and
        // serviceMode false reads as off.
        post(linked { connectedDevices = listOf(); serviceMode = false })
        assertEquals(s(R.string.page_main_control_info_downloading_info), subtitle(R.id.pageMenuDeviceInfo))
        assertEquals(s(R.string.page_menu_service_mode_off), subtitle(R.id.pageMenuSettings))

        click(R.id.pageMenuLanguage)
        assertEquals(R.id.languagePage, destination())
    }

    @Test
    fun settingsOpenOnlyWithTheDeviceCredential() {
        start()
        openFullMenu()
        post(linked())
        val menu = page<MenuPage>()
        click(R.id.pageMenuSettings)
        // the platform's prompt is cancelled: the request is dropped
        BiometricAuthCallback(menu).onAuthenticationError(BiometricPrompt.ERROR_CANCELED, "cancelled"); idle()
        // Because the cancelled request was dropped, this success is ignored and the menu stays.
        // Only a success after a fresh click opens settings and turns automatic connection on.
        BiometricAuthCallback(menu).onAuthenticationSucceeded(authResult()); idle()
        assertEquals(R.id.menuPage, destination())

        click(R.id.pageMenuSettings)
        BiometricAuthCallback(menu).onAuthenticationSucceeded(authResult()); idle()
        assertEquals(R.id.settingsPage, destination())
        assertTrue(activity.autoConnectEnabled)
    }

    @Test
    fun powerDialogStoresTheSliderValueAndShowsDbm() {
        start()
        openFullMenu()
        // The dialog starts from the stored power, and cancelling must leave the stored value
        // untouched. HexUtils.toLevel turns the slider progress into the dBm figure shown.
        val stored = App.prefs!!.advertisingPower
        click(R.id.pageMenuDevicePower)
        var d = dialog()
        val slider = d.findViewById<SeekBar>(R.id.changeDevicePowerSlider)
        val value = d.findViewById<TextView>(R.id.changeDevicePowerValue)
        assertEquals("${HexUtils.toLevel(stored)} dBm", value.text.toString())
        // Setting progress fires the slider listener at once, so the label follows before any
        // button is pressed.
        slider.progress = 90
        assertEquals("${HexUtils.toLevel(90)} dBm", value.text.toString())
        press(BUTTON_NEGATIVE, d)
        assertEquals(stored, App.prefs!!.advertisingPower)

        click(R.id.pageMenuDevicePower)
        d = dialog()
        d.findViewById<SeekBar>(R.id.changeDevicePowerSlider).progress = 10
        press(BUTTON_POSITIVE, d)
        assertEquals(10, App.prefs!!.advertisingPower)
    }

    @Test
    fun appSwitchAsksBeforeItTurnsTheAppOffAndOn() {
        // Bluetooth is enabled and the service registered first, so switching back on later can
        // start the service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        registerService()
        start()
        openFullMenu()
        var switch = view<View>(R.id.pageMenuConnectable).findViewById<SwitchCompat>(R.id.viewListSwitchItemAction)
        val switchSubtitle = { view<View>(R.id.pageMenuConnectable).findViewById<TextView>(R.id.viewListSwitchItemSubtitle).text.toString() }
        assertTrue(switch.isChecked)

        // A click alone does not change the switch; the confirmation dialog decides. The negative
        // button keeps both the switch and the boot preference on.
        switch.performClick(); idle()
        assertTrue(switch.isChecked)
        press(BUTTON_NEGATIVE)
        assertTrue(switch.isChecked && App.prefs!!.enableServiceBoot)

        switch.performClick(); idle()
        press(BUTTON_POSITIVE)
        assertFalse(switch.isChecked || App.prefs!!.enableServiceBoot)
        assertEquals(s(R.string.page_menu_boot_off), switchSubtitle())
        // the home page's banner tells that the app is off
        activity.onBackPressed(); idle()
        val banner = view<TextView>(R.id.pageHomeServiceModeOn)
        assertTrue(banner.visibility == View.VISIBLE && banner.text == s(R.string.page_home_funcionality_not_available))

        openFullMenu()
        switch = view<View>(R.id.pageMenuConnectable).findViewById<SwitchCompat>(R.id.viewListSwitchItemAction)
        assertFalse(switch.isChecked)
        switch.performClick(); idle()
        assertEquals(s(R.string.page_menu_boot_on), message())
        press(BUTTON_POSITIVE)
        assertTrue(switch.isChecked && App.prefs!!.enableServiceBoot)
        assertEquals(s(R.string.page_menu_boot_on), switchSubtitle())
        // switching on starts the service (Bluetooth is on)
        assertEquals(com.brinovio.canblu.bluetooth.service.BluetoothServiceAction.START.id, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun removePairingAsksTheCredentialThenDisbandsAndLeadsToThePlusPage() {
        val service = registerService()
        start()
        openFullMenu()
        val menu = page<MenuPage>()
        // The first attempt is cancelled at the confirmation, so no service command is started.
        clickAction(R.id.pageMenuRemovePairing)
        press(BUTTON_NEGATIVE)
        assertNull(shadowOf(app).nextStartedService)

        clickAction(R.id.pageMenuRemovePairing)
        press(BUTTON_POSITIVE)
        BiometricAuthCallback(menu).onAuthenticationSucceeded(authResult()); idle()
        val disband = shadowOf(app).nextStartedService
        // Robolectric only records started services, so the recorded disband intent is handed to
        // the registered service by hand. The pairing is removed off the main thread, which is why
        // the test polls until bondedDevice is null.
        service.onStartCommand(disband, 0, 1)
        waitFor("the pairing to be removed") { App.prefs!!.bondedDevice == null }
        click(R.id.pageMenuButton)
        assertEquals(R.id.plusPage, destination())
    }
}
