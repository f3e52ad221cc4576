/*
 * Shows the details of one paired keychain or phone, which arrives through the navigation
 * arguments. onCreate builds the biometric prompt. onCreateView loads the keychain and the
 * activity-scoped view model. onViewCreated wires the listeners, subscribes to the view model's
 * info and fills every row through refreshDetails. The keychain must be set before refreshDetails
 * or the companion's removal helper runs, because both read it. The observer and listeners receive
 * the page itself, so they can call refreshDetails and reach its fields.
 */
package com.brinovio.canblu.view.pages.fobs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.bluetooth.commands.ActionSink.AnalyticsLog
import app.keychain.ui.BiometricCallback
import app.keychain.ui.KeychainPageActionListener
import app.keychain.ui.KeychainPageArgs
import app.keychain.ui.KeychainPwrNavigateClickListener
import app.keychain.ui.KeychainStateObserver
import app.keychain.ui.NavigateBackClickListener
import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.canbus.control.MainControl
import com.brinovio.canblu.bluetooth.data.Keychain
import com.brinovio.canblu.bluetooth.data.KeychainState
import com.brinovio.canblu.bluetooth.data.KeychainType
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.components.list_items.InfoListItemView
import com.ets.qsafe.id.can.R
import unnamed.KeychainPageLambda

class KeychainPage : MainFragment() {
    companion object {
        /**
         * Reads page.keychain, which is lateinit and set in onCreateView, so call this only after
         * the view exists. The removal is asked for before the page is popped.
         */
        fun removeKeychainAndNavigateBack(page: KeychainPage) {
            // Auto-connect is resumed before the device is removed; if mainActivity is null both
            // calls are skipped, but the page is still popped.
            page.mainActivity?.resumeAutoConnect()
            // Both phone types count as a smartphone, and only CONNECTED counts as connected, so
            // any other state is passed as not connected.
            page.mainActivity?.removeDevice(
                deviceNumber = page.keychain.deviceNumber,
                isSmartphone = page.keychain.keychainType == KeychainType.SMARTPHONE
                        || page.keychain.keychainType == KeychainType.SMARTPHONE_IOS,
                isConnected = page.keychain.keychainState == KeychainState.CONNECTED
            )
            page.findNavController().popBackStack()
        }
    }

    private val navArgs: KeychainPageArgs by navArgs()
    lateinit var keychain: Keychain
    private lateinit var activityViewModel: MainViewModel
    lateinit var biometricPrompt: BiometricPrompt
    /**
     * refreshDetails compares this with the keychain's deviceNumber: for a phone entry with an
     * equal number, the remove row is hidden.
     */
    var selectedDeviceNumber = 0
    var deviceReady = false
    /**
     * The page owns this dialog and dismisses it when its view is destroyed.
     */
    var dialog: AlertDialog? = null
    var deviceInfo: MainControl? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The prompt is built in onCreate because a BiometricPrompt must be constructed before the
        // fragment is started; its callbacks run on the main thread.
        val executor = ContextCompat.getMainExecutor(requireContext())
        val biometricCallback = BiometricCallback(this)
        biometricPrompt = BiometricPrompt(this, executor, biometricCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        // Scoped to the activity, so this MainViewModel instance is shared with the activity's
        // other fragments.
        activityViewModel =
            ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        keychain = navArgs.keychain

        return inflater.inflate(R.layout.page_keychain, group, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the dialog from outliving the view's window, and clearing the
        // reference stops later code from reaching a stale dialog.
        dialog?.dismiss()
        dialog = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        requireView().findViewById<ImageView>(R.id.pageKeychainHamburger)
            .setOnClickListener(NavigateBackClickListener(this))

        requireView().findViewById<Button>(R.id.pageKeychainButton)
            .setOnClickListener(KeychainPageActionListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageKeychainRemoveDevice)
            .setActionItem(KeychainPageLambda(0, this))

        requireView().findViewById<InfoListItemView>(R.id.pageKeychainDeviceName)
            .setActionItem(KeychainPageLambda(1, this))

        requireView().findViewById<InfoListItemView>(R.id.pageKeychainPwr)
            .setOnClickListener(KeychainPwrNavigateClickListener(this))

        // Bound to viewLifecycleOwner, so the observer stops with the view rather than the
        // fragment; refreshDetails then runs once so the rows are filled straight away.
        activityViewModel.info.observe(viewLifecycleOwner, KeychainStateObserver(this))
        refreshDetails()
    }

    /**
     * Rewrites the detail rows from the current keychain and from the name saved in App.prefs
     * under its MAC address; the view must exist, since every row is found through requireView.
     */
    fun refreshDetails() {
        AnalyticsLog.log("Keychain details: $keychain")
        var name = App.prefs?.getKeychainString(keychain.macAddress)
        @Suppress("UNNECESSARY_SAFE_CALL")
        requireView().findViewById<InfoListItemView>(R.id.pageKeychainDeviceName).apply {
            setTitle(context.getString(R.string.page_keychain_keychain_name, keychain.deviceNumber))
            // A blank or missing saved name falls back to the number, e.g. deviceNumber 4 with no
            // saved name shows "4".
            setSubtitle(
                if (!name.isNullOrBlank())
                    name
                else
                    keychain.deviceNumber.toString()
            )
        }

        requireView().findViewById<InfoListItemView>(R.id.pageKeychainConnectionStatus).apply {
            setSubtitle(
                when (keychain.keychainState) {
                    KeychainState.CONNECTED -> {
                        context.getString(R.string.page_keychain_keychain_in_range)
                    }
                    KeychainState.DISCONNECTED -> {
                        context.getString(R.string.page_keychain_keychain_disconnected)
                    }
                    else -> ""
                }
            )
        }
        // A null power reading shows "--- dBm", and a reading of -70 shows "-70 dBm".
        val temp = if(keychain.pwr!=null) keychain.pwr.toString() else "---"
        val pwr = temp +" dBm"
        val vbat = keychain.vbat
        // A null voltage or one of 1.1 or less shows the placeholder. A voltage of 3.456 is
        // rounded to two decimals and its dot replaced by a comma, giving "3,46 V" where the
        // locale writes a dot.
        val vbatString = if (vbat != null && vbat > 1.1f) {
            String.format("%.2f", vbat).replace(".", ",") + " V"
        } else {
            "-,-- V"
        }
        // Only a KEYCHAIN-type device that is DISCONNECTED gets the out-of-range text after both
        // readings; every other case shows the bare values.
        if (keychain.keychainType == KeychainType.KEYCHAIN &&
            keychain.keychainState == KeychainState.DISCONNECTED) {
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainPwr).setSubtitle(
                "$pwr ${context?.getString(R.string.page_keychain_keychain_out_of_range)}")
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainVbat).setSubtitle(
                "$vbatString ${context?.getString(R.string.page_keychain_keychain_out_of_range)}")
        }
        else {
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainPwr).setSubtitle(pwr)
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainVbat).setSubtitle(vbatString)
        }

        // Phone entries hide the power and battery rows and drop the separator under the
        // connection status.
        if(keychain.keychainType ==  KeychainType.SMARTPHONE || keychain.keychainType ==  KeychainType.SMARTPHONE_IOS) {
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainPwr).setVisibility(View.GONE)
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainVbat).setVisibility(View.GONE)
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainConnectionStatus).setSeparatorVisibility(false)
        }

        // The name is read again so the remove row shows the same name-or-number text as the name
        // row.
        name = App.prefs?.getKeychainString(keychain.macAddress)
        requireView().findViewById<InfoListItemView>(R.id.pageKeychainRemoveDevice).apply {
            setSubtitle(
                if (!name.isNullOrBlank())
                    name
                else
                    keychain.deviceNumber.toString()
            )
        }

        requireView().findViewById<InfoListItemView>(R.id.pageKeychainProgramDate).apply {
            // Joins the program date and version as "<date> rev.<version>".
            setSubtitle("${keychain.programDate} rev.${keychain.programVersion}")
        }
        if(keychain.keychainType ==  KeychainType.SMARTPHONE || keychain.keychainType ==  KeychainType.SMARTPHONE_IOS) {
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainRemoveDevice).setSeparatorVisibility(false)
            requireView().findViewById<InfoListItemView>(R.id.pageKeychainProgramDate).setItemIcon(2131230847)
            // Hides the remove row when this phone's number equals selectedDeviceNumber.
            if(selectedDeviceNumber == keychain.deviceNumber) {
                requireView().findViewById<InfoListItemView>(R.id.pageKeychainRemoveDevice).setVisibility(View.GONE)
            }
        }
    }
}
