/*
 * Builds the menu page, whose items open dialogs, navigate to other pages or toggle the
 * start-on-boot setting, and puts two actions behind a device-credential prompt. onCreateView
 * fetches the activity-scoped MainViewModel that onViewCreated observes, and onCreate builds the
 * one BiometricPrompt that showBiometricPrompt reuses. A protected action starts in
 * showBiometricPrompt, which stores the request in pendingRequest and pauses auto-connect. It ends
 * in handleRequest, which performs the action, resumes auto-connect and resets pendingRequest to
 * NONE. The navigation arguments choose COMPACT or FULL mode, which decides whether the language
 * and about items are shown.
 */
package com.brinovio.canblu.view.pages.menu

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.biometric.BiometricManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.menu.click.AboutAppClickListener
import app.core.main.ui.pages.menu.BiometricAuthCallback
import app.core.main.ui.pages.menu.ConnectableCheckedListener
import app.menu.click.DeviceActionClickListener
import app.menu.click.DialogHideClickListener
import app.menu.click.LanguageNavClickListener
import app.menu.click.MainControlInfoNavClickListener
import app.menu.click.MenuSettingsClickListener
import app.menu.click.MenuStateObserver
import app.core.main.ui.pages.menu.MenuViewModel
import app.menu.click.NavigateUpClickListener
import app.menu.click.PowerDialogClickListener
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.components.list_items.InfoListItemView
import com.brinovio.canblu.view.components.list_items.SwitchListItemView
import java.util.concurrent.Executor
import androidx.core.content.ContextCompat
import androidx.biometric.BiometricPrompt as Prompt

//Fragment for menu page
//Language and about app are only visible in full page
class MenuPage : MainFragment() {

    /**
     * Assigned in onCreateView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedViewModel: MainViewModel

    /**
     * Navigation arguments of this destination; only pageMode is read, to switch between the
     * COMPACT and FULL layouts.
     */
    val args: MenuViewModel by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity, so every fragment of that activity gets the same MainViewModel
        // instance; activity!! throws if the fragment is not attached.
        sharedViewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)

        return inflater.inflate(R.layout.page_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.pageMenuButton)
            .setOnClickListener(DeviceActionClickListener(this))
        requireView().findViewById<ImageView>(R.id.pageMenuHamburger)
            .setOnClickListener(NavigateUpClickListener(this))

        // Bound to the view lifecycle, so observation stops when the view is destroyed even if the
        // fragment itself lives on.
        sharedViewModel.info.observe(viewLifecycleOwner, MenuStateObserver(this))

        //Without a bonded device the boot switch is hidden and boot gets enabled
        if(App.prefs?.bondedDevice == null)
        {
            // Writes only when the stored flag is false. If prefs is null, nothing is
            // written.
            if(App.prefs?.enableServiceBoot == false)
            {
                App.prefs?.enableServiceBoot = true
            }
            requireView().findViewById<SwitchListItemView>(R.id.pageMenuConnectable).visibility = View.GONE
        }
        else
        {
            requireView().findViewById<SwitchListItemView>(R.id.pageMenuConnectable).visibility = View.VISIBLE
        }

        // The subtitle and the checked state both come from enableServiceBoot; when prefs is null
        // the switch starts unchecked and the subtitle reads boot off.
        requireView().findViewById<SwitchListItemView>(R.id.pageMenuConnectable).let {switchView ->
            updateBootSubtitle(switchView)
            switchView.setInitialState(isChecked = App.prefs?.enableServiceBoot ?: false)
            switchView.setOnCheckedAction(ConnectableCheckedListener(this, switchView))
        }

        requireView().findViewById<InfoListItemView>(R.id.pageMenuDevicePower)
            .setOnClickListener(PowerDialogClickListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageMenuDeviceInfo)
            .setOnClickListener(MainControlInfoNavClickListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageMenuSettings).let{ itemView ->
            itemView.setSeparatorVisibility(args.pageMode != PageMenuMode.COMPACT)
            itemView.setOnClickListener(MenuSettingsClickListener(this))
        }

        //Hide views not available on compact page
        if (args.pageMode == PageMenuMode.COMPACT) {
            requireView().findViewById<InfoListItemView>(R.id.pageMenuLanguage).visibility =
                View.GONE
        } else {
            requireView().findViewById<InfoListItemView>(R.id.pageMenuLanguage).also { languageItem ->
                languageItem.visibility = View.VISIBLE
                languageItem.setOnClickListener(LanguageNavClickListener(this))
            }
        }

        if (args.pageMode == PageMenuMode.COMPACT) {
            requireView().findViewById<InfoListItemView>(R.id.pageMenuAboutApp).visibility =
                View.GONE
        } else {
            requireView().findViewById<InfoListItemView>(R.id.pageMenuAboutApp).also { aboutApp ->
                aboutApp.visibility = View.VISIBLE
                aboutApp.setSubtitle(aboutApp.context.getString(R.string.page_menu_about_app_subtitle, "1.1.50"))
                aboutApp.setOnClickListener(AboutAppClickListener(this))
            }
        }
    }

    /**
     * Null until onCreate; the safe call in showBiometricPrompt skips authentication while it is
     * still null.
     */
    var biometricPrompt : Prompt? = null
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        // The main executor delivers the authentication callbacks on the UI thread; context!!
        // holds here because onCreate runs after the fragment is attached.
        val biometricTaskExecutor: Executor = ContextCompat.getMainExecutor(context!!)
        val authenticationCallback = BiometricAuthCallback(this)
        biometricPrompt =
            Prompt(
                this, biometricTaskExecutor,
                authenticationCallback
            )
    }
    /**
     * Example: REMOVE_PAIRING shows the page_settings_remove_pairing text as the description under
     * the authorization title; a detached fragment gets empty strings through orEmpty instead of a
     * crash.
     */
    fun showBiometricPrompt(request: BiometricRequest) {
        val message = context?.getString(request.messageRes).orEmpty()
            val promptInfo = Prompt.PromptInfo.Builder().apply {
                setConfirmationRequired(true)
                setDescription(message)
                setTitle(context?.getString(R.string.page_settings_authorization_title).orEmpty())
                // Above Q, only the device credential authenticator is allowed; on Q and older,
                // the deprecated flag lets the user confirm with the device credential instead of
                // biometrics.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                } else {
                    @Suppress("DEPRECATION")
                    setDeviceCredentialAllowed(true)
                }
            }.build()
            // Records which action the open prompt is for; handleRequest puts it back to NONE.
            pendingRequest = request
            // Auto-connect stays paused until handleRequest resumes it.
            mainActivity?.pauseAutoConnect()
            biometricPrompt?.authenticate(promptInfo)
    }
    @JvmField var ignoreNextSwitchChange: Boolean = false
    override fun onResume() {
        super.onResume()

        // The flag is cleared before handling, so a later resume does not navigate again; this
        // path navigates without showing a prompt.
        if(pendingNavigation)
        {
            pendingNavigation = false
            pendingRequest = BiometricRequest.NAV_TO_SETTINGS
            handleRequest(pendingRequest)
        }
    }
    var pendingNavigation: Boolean = false
    @JvmField var pendingRequest = BiometricRequest.NONE
    /**
     * Every branch, NONE included, ends by resuming auto-connect and resetting pendingRequest to
     * NONE, which undoes the pause made in showBiometricPrompt.
     */
    fun handleRequest(request: BiometricRequest) {
        when (request) {
            BiometricRequest.NAV_TO_SETTINGS -> {
                val action =
                    ActionOnlyNavDirections(R.id.action_menuPage_to_settingsPage)
                // The action starts from the menu page, so navigation is skipped when another
                // destination is already current, for example on a second call once settings is
                // open.
                if(NavHostFragment.findNavController(this@MenuPage).currentDestination?.id == R.id.menuPage)
                   NavHostFragment.findNavController(this@MenuPage).navigate(action)
            }

            BiometricRequest.REMOVE_PAIRING -> {
                // Pairing is removed only while no device is connected and a bonded device is
                // stored; otherwise the request has no effect. After removal, boot start is turned
                // back on, matching what onViewCreated does when no device is bonded.
                if (!deviceConnected) {
                    if(App.prefs?.bondedDevice != null){
                        mainActivity?.resumeAutoConnect()
                        mainActivity?.removePairing()
                        App.prefs?.enableServiceBoot = true
                    }
                }
            }
            else -> { }
        }
        mainActivity?.resumeAutoConnect()
        pendingRequest = BiometricRequest.NONE
    }
    /**
     * Within this class, it is read only by the REMOVE_PAIRING branch, which does nothing while it
     * is true.
     */
    @JvmField var deviceConnected: Boolean = false

    /**
     * Shows a one-button dialog whose OK button uses DialogHideClickListener.INSTANCE; messageRes
     * must be a string resource id.
     */
    fun showErrorDialog(messageRes: Int){
        AlertDialog.Builder(activity, R.style.CustomAlertDialog)
            .setMessage(messageRes)
            .setPositiveButton(R.string.common_ok, DialogHideClickListener.INSTANCE)
            .show()
    }

    companion object {
        @JvmStatic
        fun updateBootSubtitle(view: SwitchListItemView) {
            // A null prefs counts as disabled. Example: enableServiceBoot true gives
            // page_menu_boot_on, while false or null gives page_menu_boot_off.
            val isEnabled = App.prefs?.enableServiceBoot == true
            val subresid = if (isEnabled)
                R.string.page_menu_boot_on
            else
                R.string.page_menu_boot_off

            val newSubtitle = view.context.getString(subresid)
            view.setSubtitle(newSubtitle)
        }
    }
}
