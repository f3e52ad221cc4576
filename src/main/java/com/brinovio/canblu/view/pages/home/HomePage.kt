/*
 * Home screen fragment that shows the circular keychain view, wires the main button and the menu
 * icon, and fills a service-mode label. The keychain view is bound to the fragment lifecycle in
 * onViewCreated and again on each resume, and prepareForNavigation detaches it. Data comes from
 * the activity-scoped MainViewModel, whose info and serviceState live data go to observers that
 * receive this page and stop with the view's lifecycle.
 */
package com.brinovio.canblu.view.pages.home

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider

import com.ets.qsafe.id.can.R
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.components.circular_view.CircularKeychainView

import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.home.ui.HomeKeychainsObserver
import app.home.ui.HomeMenuClickListener
import app.home.ui.HomeNoOpClickListener
import app.home.ui.HomeServiceStateObserver

class HomePage : MainFragment() {

    lateinit var viewModel: MainViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The ViewModel is keyed to the activity, so this MainViewModel instance is shared with
        // the activity's other fragments. activity!! throws if the page is not attached.
        viewModel = ViewModelProvider(activity!!)[MainViewModel::class.java]
        return inflater.inflate(R.layout.page_home, container, false)
    }

    override fun onResume() {
        super.onResume()
        initKeychains()
    }
    /**
     * Registers the keychain ring with the page lifecycle, so it gets ON_RESUME and draws the keys.
     * Adding an observer that is already registered does nothing in androidx Lifecycle, so running
     * this on every resume does not throw.
     */
    fun initKeychains() {
        val view = requireView().findViewById<CircularKeychainView>(R.id.pageHomeKeychains)
        view.let { lifecycle.addObserver(it) }
    }

    /**
     * Removes the keychain ring from the page lifecycle before the page is left.
     */
    fun prepareForNavigation() {
        val view = requireView().findViewById<CircularKeychainView>(R.id.pageHomeKeychains)
        view.let { lifecycle.removeObserver(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView()
            .findViewById<Button>(R.id.pageHomeButton)
            .setOnClickListener(HomeNoOpClickListener.INSTANCE)

        requireView()
            .findViewById<ImageView>(R.id.pageHomeHamburger)
            .setOnClickListener(HomeMenuClickListener(this))

        val keychainsView = requireView().findViewById<CircularKeychainView>(R.id.pageHomeKeychains)
        // The view is handed the lifecycle here and is also added as its observer just below,
        // before the first onResume runs.
        keychainsView.setLifecycle(lifecycle)

        lifecycle.addObserver(
            requireView().findViewById<CircularKeychainView>(R.id.pageHomeKeychains)
        )

        // A null prefs object counts as false, so the else text is shown.
        if(App.prefs?.enableServiceBoot == true) {
            val serviceModeText = context!!.getString(R.string.page_home_service_mode)
            val carProtectionText = context!!.getString(R.string.page_home_car_protection_off)
            val text = "$serviceModeText - $carProtectionText"
            val spannable = SpannableStringBuilder(text)
            val red = context!!.getColor(R.color.wave_service_mode)
            // Only the first serviceModeText.length characters are colored. With a 12-character
            // mode text, indices 0 to 12 turn red, while the " - " and the protection text keep
            // the default color.
            spannable.setSpan(ForegroundColorSpan(red), 0, serviceModeText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            requireView().findViewById<TextView>(R.id.pageHomeServiceModeOn).text = spannable

        } else {
            // If the page has no context, the text is set to null and the label shows empty.
            requireView().findViewById<TextView>(R.id.pageHomeServiceModeOn).text = context?.getString(R.string.page_home_funcionality_not_available)
        }

        viewModel.info.observe(viewLifecycleOwner, HomeKeychainsObserver(this))
        viewModel.serviceState.observe(viewLifecycleOwner, HomeServiceStateObserver(this))

    }

}
