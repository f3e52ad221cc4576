/*
 * Builds the plus page, where the hamburger, main button and phone-plus image each get their own
 * click listener and PlusStateObserver follows the service state. onCreateView fetches the
 * activity-scoped MainViewModel. onViewCreated wires the listeners, reads four colors from
 * resources and only then starts observing serviceState. isDarkMode reports whether the current
 * configuration is in night mode.
 */
package com.brinovio.canblu.view.pages.plus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.page.menu.PlusActionClickListener
import app.page.menu.PlusBondClickListener
import app.page.menu.PlusMenuClickListener
import app.page.menu.PlusStateObserver
import com.ets.qsafe.id.can.R

/**
 * Fragment for the plus page
 */
class PlusPage : MainFragment() {

    /**
     * Assigned in onCreateView and first read in onViewCreated, which runs after it.
     */
    lateinit var sharedViewModel: MainViewModel

    /**
     * These four color ints stay 0 until onViewCreated fills them from resources.
     */
    var disabledColor: Int = 0
    var enabledColor: Int = 0
    var notConnectedColor: Int = 0
    var connectedColor: Int = 0

    fun isDarkMode() =
        when (context?.resources?.configuration?.uiMode?.and(android.content.res.Configuration.UI_MODE_NIGHT_MASK)) {
            android.content.res.Configuration.UI_MODE_NIGHT_YES -> true
            else -> false
        }

    /**
     * Initialize the view and view model
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        sharedViewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)

        return inflater.inflate(R.layout.page_plus, container, false)
    }

    /**
     * Add functions to the view buttons ([ImageView] [Button] referenced below)
     * UI is updated with changing of the service state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.pagePlusHamburger)
            .setOnClickListener(PlusMenuClickListener(this))

        requireView().findViewById<Button>(R.id.pagePlusButton)
            .setOnClickListener(PlusActionClickListener(this))

        requireView().findViewById<ImageView>(R.id.pagePlusPhonePlus)
            .setOnClickListener(PlusBondClickListener(this))

        // context!! throws if the fragment is detached; the colors are read again each time the
        // view is created.
        context!!.let {
            enabledColor = ContextCompat.getColor(it, R.color.seo_canblu_button)
            disabledColor = ContextCompat.getColor(it, R.color.seo_canblu_button_disabled)
            notConnectedColor = ContextCompat.getColor(it, R.color.wave_not_connected)
            connectedColor = ContextCompat.getColor(it, R.color.wave_connected)
        }

        // Registered after the colors are set, so the four fields already hold resource values
        // when observation starts.
        sharedViewModel.serviceState.observe(viewLifecycleOwner, PlusStateObserver(this))
    }
}
